/*
 * Checked exception, since it extends Exception, not RuntimeException; message only.
 */
package java.lang;

public class ClassNotFoundException extends Exception {
    public ClassNotFoundException(String message) {
        super(message);
    }
}
