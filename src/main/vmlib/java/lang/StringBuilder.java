/*
 * Growable char buffer: every append overload turns its argument into a String and funnels through
 * append(String), which enlarges value when needed and copies the chars in with String.getChars.
 */
package java.lang;

/** What javac emits for string concatenation at release 8. */
public final class StringBuilder {
    private char[] value;
    private int count;

    public StringBuilder() {
        value = new char[16];
    }

    public StringBuilder append(String str) {
        // A null string appends the four letters null, as append(Object) also does.
        if (str == null)
            str = "null";
        int len = str.length();
        if (count + len > value.length) {
            // Grows to twice the needed size plus 2, so repeated appends rarely reallocate: 16
            // chars plus a 10-char string needs 26 and gets 54.
            char[] bigger = new char[(count + len) * 2 + 2];
            System.arraycopy(value, 0, bigger, 0, count);
            value = bigger;
        }
        str.getChars(value, count);
        count += len;
        return this;
    }

    public StringBuilder append(Object obj) {
        return append(String.valueOf(obj));
    }

    public StringBuilder append(boolean b) {
        return append(String.valueOf(b));
    }

    public StringBuilder append(char c) {
        return append(String.valueOf(c));
    }

    public StringBuilder append(int i) {
        return append(String.valueOf(i));
    }

    public StringBuilder append(long l) {
        return append(String.valueOf(l));
    }

    public StringBuilder append(double d) {
        return append(String.valueOf(d));
    }

    public String toString() {
        return new String(value, 0, count);
    }
}
