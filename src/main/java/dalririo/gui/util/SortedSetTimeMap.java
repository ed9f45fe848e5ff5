/*
 * Works like SetTimeMap but keeps each block's members in a TreeSet, so getObjectsAtTime iterates
 * them in sorted order. add and remove act over a span, or from a start time onward. Split blocks
 * get clones of the TreeSet.
 */
package dalririo.gui.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class SortedSetTimeMap extends TimeMap {
	public SortedSetTimeMap() {
		super(new TreeSet());
	}
	/**
	 * The given set becomes the value from time 0 and should be empty. Its comparator carries into
	 * every block, because a TreeSet clone keeps it.
	 */
	public SortedSetTimeMap(TreeSet emptySet) {
		super(emptySet);
	}

	private static class AddOperation extends TimeMap.Operation {
		public Object apply(Object newObj, Object oldObj) {
			((TreeSet) oldObj).add(newObj);
			return oldObj;
		}

		public boolean doesChange(Object newObj, Object oldObj) {
			return !(((TreeSet)oldObj).contains(newObj));
		}

		public Object dupObject(Object oldObj) {
			return ((TreeSet) oldObj).clone();
		}
	}

	private static class RemoveOperation extends TimeMap.Operation {
		public Object apply(Object newObj, Object oldObj) {
			((TreeSet) oldObj).remove(newObj);
			return oldObj;
		}

		public boolean doesChange(Object newObj, Object oldObj) {
			// Removing only counts as a change where the value is present, so other blocks are not
			// split.
			return (((TreeSet) oldObj).contains(newObj));
		}

		public Object dupObject(Object oldObj) {
			return ((TreeSet) oldObj).clone();
		}

	}

	private static final TimeMap.Operation ADD_OPERATION = new AddOperation();
	private static final TimeMap.Operation REMOVE_OPERATION = new RemoveOperation();
	
	public void add(Object value, int startTime, int duration) {
		apply(ADD_OPERATION, value, startTime, duration);
	}

	public void add(Object value, int startTime) {
		add(value, startTime, -1);
	}

	public void remove(Object value, int startTime, int duration) {
		apply(REMOVE_OPERATION, value, startTime, duration);
	}

	public void remove(Object value, int startTime) {
		remove(value, startTime, -1);
	}

	/**
	 * Returns null only for times before 0; otherwise a read-only sorted view.
	 */
	public SortedSet getObjectsAtTime(int time) {
		TreeSet set = (TreeSet) getObject(time);
		if (set == null) {
			return set;
		}
		else {
			return Collections.unmodifiableSortedSet(set);
		}
	}

	/**
	 * Traced: the adds at 2, 3 and 4 each split the last block, and the last add finds FOO already
	 * there. Times 0 to 4 print FOO, FOO, AAA FOO, AAA CCC FOO, and AAA BBB CCC FOO, and dump
	 * shows four blocks.
	 */
	public static void main(String[] args) {
		SortedSetTimeMap foo = new SortedSetTimeMap();

		foo.add("FOO", 0);
		foo.add("FOO", 1);
		foo.add("AAA", 2);
		foo.add("CCC", 3);
		foo.add("BBB", 4);
		foo.add("FOO", 5);

		for (int i=0; i<5; i++) {
			Iterator iter = foo.getObjectsAtTime(i).iterator();
			while(iter.hasNext()) {
				System.out.print(" " + iter.next());
			}
			System.out.println();
		}
		foo.dump();
	}

}
