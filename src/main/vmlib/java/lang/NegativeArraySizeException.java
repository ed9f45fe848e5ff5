/*
 * Unchecked exception with only a no-argument constructor, so it carries no message.
 */
package java.lang;

public class NegativeArraySizeException extends RuntimeException {
    public NegativeArraySizeException() {
        super();
    }
}
