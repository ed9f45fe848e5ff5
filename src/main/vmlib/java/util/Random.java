/*
 * Keeps a 48-bit seed that next advances by multiply, add and mask, returning its top bits;
 * nextInt and nextDouble build their values from those bits.
 */
package java.util;

/** The linear congruential generator of java.util.Random, with its published constants. */
public class Random {
    private static final long MULTIPLIER = 0x5DEECE66DL;
    private static final long ADDEND = 0xBL;
    private static final long MASK = (1L << 48) - 1;

    private long seed;

    public Random() {
        // Inside RoboVM currentTimeMillis answers a random long, so each Random differs.
        this(System.currentTimeMillis());
    }

    public Random(long seed) {
        setSeed(seed);
    }

    public void setSeed(long seed) {
        this.seed = (seed ^ MULTIPLIER) & MASK;
    }

    protected int next(int bits) {
        seed = (seed * MULTIPLIER + ADDEND) & MASK;
        return (int) (seed >>> (48 - bits));
    }

    public int nextInt(int n) {
        if (n <= 0)
            throw new IllegalArgumentException("n must be positive");
        // A power-of-two n takes high bits directly: n = 8 scales a 31-bit draw by 8 and shifts
        // 31, leaving its top 3 bits.
        if ((n & -n) == n)
            return (int) ((n * (long) next(31)) >> 31);
        int bits, val;
        do {
            bits = next(31);
            val = bits % n;
        } while (bits - val + (n - 1) < 0);
        return val;
    }

    public double nextDouble() {
        // 26 plus 27 bits form a 53-bit integer, divided by 2^53 into [0, 1).
        return (((long) next(26) << 27) + next(27)) / (double) (1L << 53);
    }
}
