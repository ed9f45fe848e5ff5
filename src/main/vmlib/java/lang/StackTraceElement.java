/*
 * One frame of a stack trace, with no public way to build it, rendered by toString as
 * class.method(where).
 */
package java.lang;

import java.io.Serializable;

/** Filled field by field by the VM's native StackTrace. */
public final class StackTraceElement implements Serializable {
    private String className;
    private String methodName;
    private String fileName;
    private int lineNumber;
    private boolean isNative;

    private StackTraceElement() {}

    public String toString() {
        String where = isNative ? "Native Method"
            : fileName == null ? "Unknown Source"
            : lineNumber >= 0 ? fileName + ":" + lineNumber : fileName;
        return className + "." + methodName + "(" + where + ")";
    }
}
