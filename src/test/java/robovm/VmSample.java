/*
 * A program for RoboVM that prints one line per feature checked by CLRunnerTest: long and double
 * arithmetic, char and boolean printing, exception unwinding through finally blocks, division by
 * zero, a failed cast and an inherited static field. It needs at least one argument, because it
 * reads args[0] and divides by args.length - 1. It ends by throwing an exception that it does not
 * catch.
 */
package robovm;

/** Runs inside RoboVM in CLRunnerTest. */
public class VmSample {
    static class Oops extends Exception {
        Oops(String message) { super(message); }
    }

    /**
     * depth(2) recurses down to depth(0), which throws; while the exception propagates, the
     * finally blocks print "unwind 1" and then "unwind 2" before main catches it.
     */
    static int depth(int n) throws Oops {
        if (n == 0) throw new Oops("bottom");
        try {
            return depth(n - 1);
        } finally {
            System.out.println("unwind " + n);
        }
    }

    public static void main(String[] args) {
        System.out.println("args " + args.length + " " + args[0]);
        long big = 1L << 40;
        System.out.println("long " + (big * 3 + 7) + " " + (big >>> 38) + " " + (-big / 5) + " " + Long2.MIN);
        double d = 1.5;
        System.out.println("double " + (d * 4 - 0.25) + " " + (int) (d * 3) + " " + (long) -7.9 + " " + Math.sqrt(16));
        System.out.println("char " + (char) ('a' + 2) + " bool " + (big > 0));
        try {
            depth(2);
        } catch (Oops e) {
            System.out.println("caught " + e.getMessage());
        }
        try {
            System.out.println(10 / (args.length - 1));
        } catch (ArithmeticException e) {
            System.out.println("divide " + e.getClass().getName());
        }
        Object o = "text";
        try {
            // A String cast to Integer2 throws ClassCastException, and the unused variable exists
            // only to force the cast.
            Integer2 wrong = (Integer2) o;
        } catch (ClassCastException e) {
            System.out.println("cast failed");
        }
        // Reading seed through Derived, which declares no initializer, must run Base's static
        // block exactly once, giving 42.
        System.out.println("inherited static " + Derived.seed);
        throw new IllegalArgumentException("uncaught");
    }

    static class Long2 {
        /**
         * Written as -max - 1 because the literal 9223372036854775808L is out of range for long.
         */
        static final long MIN = -9223372036854775807L - 1;
    }

    static class Integer2 {
    }

    static class Base {
        static int seed;
        static {
            seed += 42;
        }
    }

    static class Derived extends Base {
    }

    public static class Instance {
        /**
         * Non-static on purpose; CLRunnerTest checks that the runner refuses it.
         */
        public void main(String[] args) {}
    }
}
