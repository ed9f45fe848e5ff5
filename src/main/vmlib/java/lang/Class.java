package java.lang;

/** Compile-time view only: inside RoboVM the native robovm.builtin.ClassClass stands here. */
public final class Class {
    private Class() {}
    public native String getName();
    public static native Class forName(String name) throws ClassNotFoundException;
    public native boolean desiredAssertionStatus();
    public native String toString();
}
