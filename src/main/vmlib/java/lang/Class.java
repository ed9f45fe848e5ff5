package java.lang;

/** Compile-time view only: inside RoboVM the native robovm.builtin.ClassClass stands here. */
public final class Class {
    /**
     * Only the VM hands out instances, through Object.getClass.
     */
    private Class() {}
    public native String getName();
}
