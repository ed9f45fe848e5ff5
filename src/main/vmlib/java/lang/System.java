package java.lang;

import java.io.PrintStream;

/** Compile-time view only: inside RoboVM the native robovm.builtin.SystemClass stands here. */
public final class System {
    private System() {}
    /**
     * There is no initializer here; Throwable.printStackTrace writes to err.
     */
    public static PrintStream out;
    public static PrintStream err;
    public static native void arraycopy(Object src, int srcPos, Object dest, int destPos, int length);
    public static native long currentTimeMillis();
}
