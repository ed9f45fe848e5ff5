package java.lang.robovm;

/** Compile-time view only: inside RoboVM the native robovm.builtin.NativeClass stands here. */
public final class Native {
    private Native() {}
    public static native double cos(double d);
    public static native double sqrt(double d);
    /**
     * Math.round is built on floor; Math.cos, sqrt and atan2 call straight through.
     */
    public static native double floor(double d);
    public static native double atan2(double y, double x);
    /**
     * String.valueOf(double) formats through this method.
     */
    public static native String doubleToString(double d);
}
