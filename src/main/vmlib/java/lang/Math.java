/*
 * Supplies the Math methods this VM needs: cos, atan2 and sqrt call Native, round builds on floor,
 * and random draws from one lazily created Random shared by every caller.
 */
package java.lang;

import java.lang.robovm.Native;
import java.util.Random;

public final class Math {
    private Math() {}

    private static Random randomNumberGenerator;

    public static double random() {
        if (randomNumberGenerator == null)
            randomNumberGenerator = new Random();
        return randomNumberGenerator.nextDouble();
    }

    public static double cos(double a) { return Native.cos(a); }
    public static double atan2(double y, double x) { return Native.atan2(y, x); }
    public static double sqrt(double a) { return Native.sqrt(a); }

    public static long round(double a) {
        // Adding 0.5 before floor rounds halves upward: 2.5 gives 3, and -2.5 gives floor(-2.0) =
        // -2.
        return (long) Native.floor(a + 0.5);
    }

    public static double min(double a, double b) { return a <= b ? a : b; }
}
