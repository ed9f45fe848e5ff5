/*
 * Grows arrays so that a given index can be written, with one overload per element type and the
 * same logic in each. A null array becomes a new array of exactly index+1 elements, and an array
 * that is already long enough is returned as it is. Otherwise a longer array is made and the old
 * contents are copied to its start. Callers must keep the returned reference, because a grown
 * array is a new object.
 */
package robovm.util;

import robovm.BytecodeRunner;
import robovm.Instance;
import robovm.classdef.Method;

public class Utilities {
	public static boolean[] ensureCapacity(boolean[] array, int index){
		if(array == null || index >= array.length){
			if(array == null){
				// Sized exactly, so asking for the next index up always forces a copy.
				return new boolean[index+1];
			}else{
				// Growth is about 1.5x plus one: length 10 becomes 16, but an index of 20 makes
				// index+1 = 21 win, so one call is always enough.
				int newLength = array.length*3/2+1;
				if(index >= newLength) newLength = index+1;
				boolean[] newArray = new boolean[newLength];
				// Slots past the old length keep the default value: false, zero or null depending
				// on the element type.
				System.arraycopy(array, 0, newArray, 0, array.length);
				return newArray;
			}
		}else{
			return array;
		}
	}
	public static byte[] ensureCapacity(byte[] array, int index){
		if(array == null || index >= array.length){
			if(array == null){
				return new byte[index+1];
			}else{
				int newLength = array.length*3/2+1;
				if(index >= newLength) newLength = index+1;
				byte[] newArray = new byte[newLength];
				System.arraycopy(array, 0, newArray, 0, array.length);
				return newArray;
			}
		}else{
			return array;
		}
	}
	public static int[] ensureCapacity(int[] array, int index){
		if(array == null || index >= array.length){
			if(array == null){
				return new int[index+1];
			}else{
				int newLength = array.length*3/2+1;
				if(index >= newLength) newLength = index+1;
				int[] newArray = new int[newLength];
				System.arraycopy(array, 0, newArray, 0, array.length);
				return newArray;
			}
		}else{
			return array;
		}
	}
	public static long[] ensureCapacity(long[] array, int index){
		if(array == null || index >= array.length){
			if(array == null){
				return new long[index+1];
			}else{
				int newLength = array.length*3/2+1;
				if(index >= newLength) newLength = index+1;
				long[] newArray = new long[newLength];
				System.arraycopy(array, 0, newArray, 0, array.length);
				return newArray;
			}
		}else{
			return array;
		}
	}
	public static BytecodeRunner[] ensureCapacity(BytecodeRunner[] array, int index){
		if(array == null || index >= array.length){
			if(array == null){
				return new BytecodeRunner[index+1];
			}else{
				int newLength = array.length*3/2+1;
				if(index >= newLength) newLength = index+1;
				BytecodeRunner[] newArray = new BytecodeRunner[newLength];
				System.arraycopy(array, 0, newArray, 0, array.length);
				return newArray;
			}
		}else{
			return array;
		}
	}
	public static Instance[] ensureCapacity(Instance[] array, int index){
		if(array == null || index >= array.length){
			if(array == null){
				return new Instance[index+1];
			}else{
				int newLength = array.length*3/2+1;
				if(index >= newLength) newLength = index+1;
				Instance[] newArray = new Instance[newLength];
				System.arraycopy(array, 0, newArray, 0, array.length);
				return newArray;
			}
		}else{
			return array;
		}
	}
	public static Method[] ensureCapacity(Method[] array, int index){
		if(array == null || index >= array.length){
			if(array == null){
				return new Method[index+1];
			}else{
				int newLength = array.length*3/2+1;
				if(index >= newLength) newLength = index+1;
				Method[] newArray = new Method[newLength];
				System.arraycopy(array, 0, newArray, 0, array.length);
				return newArray;
			}
		}else{
			return array;
		}
	}
}
