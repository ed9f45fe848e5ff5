/*
 * Unchecked exception, built bare with no message; extends RuntimeException directly.
 */
package java.lang;

public class NullPointerException extends RuntimeException {
    public NullPointerException() {
        super();
    }
}
