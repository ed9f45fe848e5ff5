package java.lang;

import java.io.Serializable;
import java.lang.robovm.StackTrace;

/** Fills its trace through the VM's native StackTrace; the VM calls printStackTrace when uncaught. */
public class Throwable implements Serializable {
    private String detailMessage;
    /**
     * Transient, so serialisation keeps only the converted stackTrace elements, never the VM's
     * trace.
     */
    private transient StackTrace vmTrace;
    private StackTraceElement[] stackTrace;

    public Throwable() {
        // The trace is taken where the throwable is created, not where it is thrown.
        fillInStackTrace();
    }

    public Throwable(String message) {
        detailMessage = message;
        fillInStackTrace();
    }

    public Throwable fillInStackTrace() {
        vmTrace = StackTrace.fillInStackTrace(this);
        // Clears the cached elements so the next getStackTrace converts the new trace.
        stackTrace = null;
        return this;
    }

    public String getMessage() {
        return detailMessage;
    }

    public StackTraceElement[] getStackTrace() {
        // The VM's trace converts only once, so the elements are kept.
        if (stackTrace == null)
            stackTrace = vmTrace.getStackTrace();
        return stackTrace;
    }

    public String toString() {
        String name = getClass().getName();
        // Gives "ClassName: message", or the class name alone when the message is null.
        return detailMessage == null ? name : name + ": " + detailMessage;
    }

    public void printStackTrace() {
        System.err.println(this);
        StackTraceElement[] trace = getStackTrace();
        // One frame per line, each prefixed with a tab and "at ".
        for (int i = 0; i < trace.length; i++)
            System.err.println("\tat " + trace[i]);
    }
}
