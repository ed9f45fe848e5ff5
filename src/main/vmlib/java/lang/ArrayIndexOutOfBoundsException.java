/*
 * Array index exception; a message-only subclass of IndexOutOfBoundsException.
 */
package java.lang;

public class ArrayIndexOutOfBoundsException extends IndexOutOfBoundsException {
    public ArrayIndexOutOfBoundsException(String message) {
        super(message);
    }
}
