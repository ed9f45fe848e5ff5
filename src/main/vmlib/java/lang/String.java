/*
 * Immutable character sequence read as count chars of value starting at offset. Each constructor
 * shown copies its input into a fresh array at offset 0, while equals, endsWith, lastIndexOf,
 * substring and getChars all index through offset, so they hold for any offset the VM sets.
 * Integers are formatted here in Java, doubles by Native.
 */
package java.lang;

import java.io.Serializable;
import java.lang.robovm.Native;

/**
 * RoboVM's String. The VM builds and reads strings through the fields value, offset and count
 * (robovm.Heap), so their names and types are fixed.
 */
public final class String implements Serializable {
    private final char[] value;
    private final int offset;
    private final int count;

    public String(char[] chars) {
        this(chars, 0, chars.length);
    }

    public String(char[] chars, int start, int length) {
        // A negative start or length, or a range past the array end, is rejected; the message
        // reports start + length, e.g. 5 for start 3 and length 2 on a 4-char array.
        if (start < 0 || length < 0 || start + length > chars.length)
            throw new IndexOutOfBoundsException("String index out of range: " + (start + length));
        // Copies rather than shares chars, so later writes to the caller's array never change this
        // string.
        value = new char[length];
        System.arraycopy(chars, start, value, 0, length);
        offset = 0;
        count = length;
    }

    public int length() {
        return count;
    }

    void getChars(char[] dst, int dstBegin) {
        System.arraycopy(value, offset, dst, dstBegin, count);
    }

    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof String))
            return false;
        String s = (String) other;
        if (s.count != count)
            return false;
        for (int i = 0; i < count; i++)
            if (value[offset + i] != s.value[s.offset + i])
                return false;
        return true;
    }

    public boolean endsWith(String suffix) {
        // A suffix longer than this string yields a negative start, which regionMatches answers
        // with false.
        return regionMatches(count - suffix.count, suffix);
    }

    private boolean regionMatches(int start, String other) {
        if (start < 0 || start + other.count > count)
            return false;
        for (int i = 0; i < other.count; i++)
            if (value[offset + start + i] != other.value[other.offset + i])
                return false;
        return true;
    }

    public int lastIndexOf(String str) {
        // Scans from the rightmost possible start down to 0: "abcab" searched for "ab" tries 3
        // first and returns 3; an empty str returns count.
        for (int i = count - str.count; i >= 0; i--)
            if (regionMatches(i, str))
                return i;
        return -1;
    }

    public String substring(int beginIndex) {
        return substring(beginIndex, count);
    }

    public String substring(int beginIndex, int endIndex) {
        // The range is half-open, [beginIndex, endIndex), so equal indexes give an empty string.
        if (beginIndex < 0 || endIndex > count || beginIndex > endIndex)
            throw new IndexOutOfBoundsException("String index out of range: " + beginIndex + "-" + endIndex);
        return new String(value, offset + beginIndex, endIndex - beginIndex);
    }

    public String toString() {
        return this;
    }

    public static String valueOf(Object obj) {
        return obj == null ? "null" : obj.toString();
    }

    public static String valueOf(boolean b) {
        return b ? "true" : "false";
    }

    public static String valueOf(char c) {
        char[] chars = { c };
        return new String(chars);
    }

    public static String valueOf(int i) {
        return valueOf((long) i);
    }

    public static String valueOf(long l) {
        if (l == 0)
            return "0";
        // 20 chars hold the 19 digits of any long plus a minus sign.
        char[] digits = new char[20];
        int pos = digits.length;
        boolean negative = l < 0;
        // Digits are taken from the negative value, so Long.MIN_VALUE needs no special case.
        if (!negative)
            l = -l;
        while (l != 0) {
            // l % 10 is zero or negative here, so '0' minus it is the digit: for -42, -2 gives
            // '2', then -4 gives '4', filled right to left.
            digits[--pos] = (char) ('0' - (l % 10));
            l /= 10;
        }
        if (negative)
            digits[--pos] = '-';
        return new String(digits, pos, digits.length - pos);
    }

    public static String valueOf(double d) {
        return Native.doubleToString(d);
    }
}
