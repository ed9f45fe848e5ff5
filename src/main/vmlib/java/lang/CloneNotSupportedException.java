/*
 * Checked exception with no message; only a no-argument constructor exists.
 */
package java.lang;

public class CloneNotSupportedException extends Exception {
    public CloneNotSupportedException() {
        super();
    }
}
