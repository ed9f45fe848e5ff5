package java.lang;

/** Raised by the VM's native string to float and double conversions (robovm.builtin.NativeClass). */
public class NumberFormatException extends IllegalArgumentException {
    /**
     * A catch of IllegalArgumentException also catches this exception.
     */
    public NumberFormatException(String message) {
        super(message);
    }
}
