/*
 * Keeps one value that changes over time. Each put overwrites the value for a span of time, and
 * get returns the value in force at a given time, which is null before any put.
 */
package dalririo.gui.util;

public class ObjectTimeMap extends TimeMap {
	public ObjectTimeMap() {
		super(null);
	}

	public ObjectTimeMap(Object obj) {
		super(obj);
	}
	
	private static class ReplaceOperation extends TimeMap.Operation {
		public Object apply(Object newObj, Object oldObj) {
			return newObj;
		}

		/**
		 * Reports a change only when the values differ by equals or in nullness, so blocks already
		 * holding the value are neither split nor rewritten.
		 */
		public boolean doesChange(Object newObj, Object oldObj) {
			if (newObj == null) {
				if (oldObj != null) {
					return true;
				}
			}
			else {
				if (!(newObj.equals(oldObj))) {
					return true;
				}
			}
			return false;
		}
	}

	private static final TimeMap.Operation REPLACE_OPERATION = new ReplaceOperation();
	
	public void put(int startTime, int duration, Object value) {
		apply(REPLACE_OPERATION, value, startTime, duration);
	}

	/**
	 * A duration of -1 keeps the value from startTime onward.
	 */
	public void put(int startTime, Object value) {
		put(startTime, -1, value);
	}

	public Object get(int time) {
		return getObject(time);
	}
}
