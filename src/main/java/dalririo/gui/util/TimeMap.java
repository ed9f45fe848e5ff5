package dalririo.gui.util;

import java.util.Arrays;

/**
 * Step function over int time: parallel sorted arrays, entry i holding from _timeArray[i] until
 * the next time.
 */
public abstract class TimeMap {
	// Object will be defined from [Tn,Tn+1)
	// when no more timestamps, extends into infinity
	// perserves invariant that T0=0
	
	private int _arrayCapacity;
	private int _arrayLength;
	private int _timeArray[];
	private Object _objectArray[];
	static final float EXPAND_FACTOR = 1.5f;

	protected TimeMap(Object initialValue) {
		this(10, initialValue);
	}
	
	protected TimeMap(int initialCapacity, Object initialValue) {
		// At least 2 slots, so growing by 1.5 always gains a slot (2 becomes 3).
		if (initialCapacity < 2) {
			_arrayCapacity = 2;
		}
		else {
			_arrayCapacity = initialCapacity;
		}
		_timeArray = new int[_arrayCapacity];
		_objectArray = new Object[_arrayCapacity];
		_arrayLength = 1;
		_timeArray[0] = 0;
		_objectArray[0] = initialValue;
		// Unused slots hold MAX_VALUE so binary search over the full array still sees sorted
		// times.
		Arrays.fill(_timeArray, _arrayLength, _arrayCapacity, Integer.MAX_VALUE);
	}
	
	private void ensureArrayCapacity(int capacity) {
		if (_arrayCapacity >= capacity) {
			return;
		}

		while (_arrayCapacity < capacity) {
			// Grows geometrically: 10 becomes 15, then 22, then 33.
			_arrayCapacity = (int) (EXPAND_FACTOR * _arrayCapacity);
		}
		int newTimeArray[] = new int[_arrayCapacity];
		Object newObjectArray[] = new Object[_arrayCapacity];
		System.arraycopy(_timeArray, 0, newTimeArray, 0, _arrayLength);
		System.arraycopy(_objectArray, 0, newObjectArray, 0, _arrayLength);
		_timeArray = newTimeArray;
		_objectArray = newObjectArray;
		// Refills the tail with MAX_VALUE, since new int arrays start as 0 and would break the
		// sort.
		Arrays.fill(_timeArray, _arrayLength, _arrayCapacity, Integer.MAX_VALUE);
	}

	protected static abstract class Operation {
		protected abstract Object apply(Object newObj, Object oldObj);
		// Note that REPLACE is a valid Operation

		protected abstract boolean doesChange(Object newObj, Object oldObj);
		// RET: true IFF apply(newObj, oldObj) would actually change anything

		protected Object dupObject(Object oldObj) {
			// RET: oldObj if immutable, new object (probably clone or
			// deep-clone) with the same contents if mutable
			return oldObj;
		}
	}

	private void arrayInsert(int index, int time, Object obj) {
		// Ensure that array is large enough
		ensureArrayCapacity(_arrayLength + 1);

		// Make room in array
		if (index < _arrayLength) {
			// Shifts the tail right by one; capacity was ensured first, so the last slot exists.
			System.arraycopy(_timeArray,   index, _timeArray,   index + 1, _arrayLength - index);
			System.arraycopy(_objectArray, index, _objectArray, index + 1, _arrayLength - index);
		}
		else if (index > _arrayLength) {
			index = _arrayLength;
		}

		// Insert new element
		_timeArray[index] = time;
		_objectArray[index] = obj;
		_arrayLength++;
	}

	
	protected void apply(Operation op, Object newObj, int startTime, int duration) {
		int loc;
		// optimized such that no unneccesary inserts happen.

		int firstAffected;
		loc = Arrays.binarySearch(_timeArray, startTime);
		if (loc >= 0) {
			// Exact match
			firstAffected = loc;
		}
		else {
			// Decodes binarySearch's negative result (-(insertion point) - 1) into the insertion
			// point.
			int insertionPoint = (-loc) - 1;
			// Only when startTime is negative, since time 0 is always the first entry.
			if (insertionPoint == 0) {
				// No previous element to deal with
				firstAffected = 0;
			}
			else {
				int elementToSplit = insertionPoint - 1;
				Object oldObj = _objectArray[elementToSplit];
				if (op.doesChange(newObj, oldObj)) {
					// Subdivide previous block
					arrayInsert(elementToSplit + 1, startTime, op.dupObject(oldObj));
					firstAffected = insertionPoint;
				}
				else {
					firstAffected = insertionPoint;
				}
			}
		}

		// Now we now the first element that will have its value changed,
		// NOW let's do the same dance for the last element that will
		// have its value changed.
		int lastAffected;
		if (duration < 0) {
			// Apply changes to infinity:
			lastAffected = _arrayLength - 1;
		}
		else {
			// The interval is [startTime, endTime); endTime itself is not changed.
			int endTime = startTime + duration;

			loc = Arrays.binarySearch(_timeArray, endTime);
			if (loc >= 0) {
				// Exact match
				// First element that will NOT be affected
				lastAffected = loc - 1;
			}
			else {
				int insertionPoint = (-loc) - 1;
				if (insertionPoint == 0) {
					// No previous element to deal with
					lastAffected = -1;
				}
				else {
					// Does this affect end state?
					int elementToSplit = insertionPoint - 1;
					Object oldObj = _objectArray[elementToSplit];
					if (op.doesChange(newObj, oldObj)) {
						// Subdivide previous block
						arrayInsert(elementToSplit + 1, endTime, op.dupObject(oldObj));
						lastAffected = elementToSplit;
					}
					else {
						// else state unaffacted.
						lastAffected = elementToSplit - 1;
					}
				}
			}
		}

		// Now apply change to all affected elements.
		for (int i=firstAffected; i<=lastAffected; ++i) {
			Object oldObj = _objectArray[i];
			// Entries that would not change are skipped, so apply's in-place mutation only runs
			// where needed.
			if (op.doesChange(newObj, oldObj)) {
				_objectArray[i] = op.apply(newObj, oldObj);
			}
		}
	}

	protected Object getObject(int time) {
	    //search timeArray for element
	    int loc = Arrays.binarySearch(_timeArray, time);
	    int insertionPoint;
		if (loc >= 0) {
			// Exact match
			if (loc >= _arrayLength) {
				// Defensive Check
				loc = _arrayLength - 1;
			}
			// Times are unique, so an exact hit is the entry starting at that time.
			return _objectArray[loc];
		}

		insertionPoint = (-loc) - 1;
		// Time before 0 has no defined value.
		if (insertionPoint == 0) {
			// No previous element to deal with
			return null;
		}

		if (insertionPoint > _arrayLength) {
			// Defensive Check
			insertionPoint = _arrayLength;
		}

		return _objectArray[insertionPoint - 1];
	}


	public void dump() {
		System.out.println("--TimeMap--");
		for (int i=0; i<_arrayLength; i++) {
			System.out.println("[" + _timeArray[i] + " "  + _objectArray[i] + "]");
		}
	}
}
