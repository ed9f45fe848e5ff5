package java.lang.robovm;

/** Compile-time view only: inside RoboVM the native robovm.builtin.StackTraceClass stands here. */
public final class StackTrace {
    private StackTrace() {}
    /**
     * Called from Throwable's constructors; getStackTrace converts the result once.
     */
    public static native StackTrace fillInStackTrace(Throwable t);
    public native StackTraceElement[] getStackTrace();
}
