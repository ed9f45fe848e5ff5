/*
 * Unchecked exception whose only constructor hands its message to RuntimeException.
 */
package java.lang;

public class ClassCastException extends RuntimeException {
    public ClassCastException(String message) {
        super(message);
    }
}
