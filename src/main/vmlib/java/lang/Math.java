package java.lang;

import java.lang.robovm.Native;
import java.util.Random;

public final class Math {
    private Math() {}

    public static final double PI = 3.141592653589793;
    public static final double E = 2.718281828459045;

    private static Random randomNumberGenerator;

    public static double random() {
        if (randomNumberGenerator == null)
            randomNumberGenerator = new Random();
        return randomNumberGenerator.nextDouble();
    }

    public static double sin(double a) { return Native.sin(a); }
    public static double cos(double a) { return Native.cos(a); }
    public static double tan(double a) { return Native.tan(a); }
    public static double asin(double a) { return Native.asin(a); }
    public static double acos(double a) { return Native.acos(a); }
    public static double atan(double a) { return Native.atan(a); }
    public static double atan2(double y, double x) { return Native.atan2(y, x); }
    public static double exp(double a) { return Native.exp(a); }
    public static double log(double a) { return Native.log(a); }
    public static double sqrt(double a) { return Native.sqrt(a); }
    public static double pow(double a, double b) { return Native.pow(a, b); }
    public static double floor(double a) { return Native.floor(a); }
    public static double ceil(double a) { return Native.ceil(a); }
    public static double rint(double a) { return Native.rint(a); }

    public static long round(double a) {
        return (long) floor(a + 0.5);
    }

    public static int round(float a) {
        return (int) floor(a + 0.5f);
    }

    public static int abs(int a) { return a < 0 ? -a : a; }
    public static long abs(long a) { return a < 0 ? -a : a; }
    public static double abs(double a) { return a <= 0.0 ? 0.0 - a : a; }
    public static int min(int a, int b) { return a <= b ? a : b; }
    public static int max(int a, int b) { return a >= b ? a : b; }
    public static double min(double a, double b) { return a <= b ? a : b; }
    public static double max(double a, double b) { return a >= b ? a : b; }
}
