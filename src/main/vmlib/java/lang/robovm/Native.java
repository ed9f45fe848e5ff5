package java.lang.robovm;

/** Compile-time view only: inside RoboVM the native robovm.builtin.NativeClass stands here. */
public final class Native {
    private Native() {}
    public static native long doubleToLongBits(double d);
    public static native double longBitsToDouble(long l);
    public static native int floatToIntBits(float f);
    public static native float intBitsToFloat(int i);
    public static native double sin(double d);
    public static native double cos(double d);
    public static native double tan(double d);
    public static native double asin(double d);
    public static native double acos(double d);
    public static native double atan(double d);
    public static native double exp(double d);
    public static native double log(double d);
    public static native double sqrt(double d);
    public static native double ceil(double d);
    public static native double floor(double d);
    public static native double rint(double d);
    public static native double atan2(double y, double x);
    public static native double pow(double a, double b);
    public static native String doubleToString(double d);
    public static native String floatToString(float f);
    public static native String intern(String s);
}
