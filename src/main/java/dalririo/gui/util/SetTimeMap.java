/*
 * Tracks set membership over time. add and remove change one value's membership for a span, or
 * from a start time onward, and getObjectsAtTime gives a read-only view of the set at a time. Each
 * time block owns its own set, which apply edits in place.
 */
package dalririo.gui.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SetTimeMap extends TimeMap {
	public SetTimeMap() {
		super(new HashSet());
	}

	private static class AddOperation extends TimeMap.Operation {
		public Object apply(Object newObj, Object oldObj) {
			((HashSet) oldObj).add(newObj);
			return oldObj;
		}

		/**
		 * A block that already holds the value is neither split nor touched.
		 */
		public boolean doesChange(Object newObj, Object oldObj) {
			return !(((HashSet)oldObj).contains(newObj));
		}

		/**
		 * Gives a split block its own shallow copy, so that editing one half leaves the other
		 * unchanged.
		 */
		public Object dupObject(Object oldObj) {
			return ((HashSet) oldObj).clone();
		}
	}

	private static class RemoveOperation extends TimeMap.Operation {
		public Object apply(Object newObj, Object oldObj) {
			((HashSet) oldObj).remove(newObj);
			return oldObj;
		}

		public boolean doesChange(Object newObj, Object oldObj) {
			return (((HashSet) oldObj).contains(newObj));
		}

		public Object dupObject(Object oldObj) {
			return ((HashSet) oldObj).clone();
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
	 * Returns null only for times before 0. The returned view still reflects later changes to that
	 * block.
	 */
	public Set getObjectsAtTime(int time) {
		HashSet set = (HashSet) getObject(time);
		if (set == null) {
			return set;
		}
		else {
			return Collections.unmodifiableSet(set);
		}
	}

	/**
	 * After FOO is added from time 0 onward, the later adds find it already present, so the map
	 * stays one block and every printed time shows FOO.
	 */
	public static void main(String[] args) {
		SetTimeMap foo = new SetTimeMap();

		foo.add("FOO", 0);
		foo.add("FOO", 1);
		foo.add("FOO", 2);
		foo.add("FOO", 3);
		foo.add("FOO", 4);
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
