/*
 * Throwable branch for errors, parent of VirtualMachineError; takes no message.
 */
package java.lang;

public class Error extends Throwable {
    public Error() {
        super();
    }
}
