package dalririo.common;

import java.io.Serializable;

/**
 * Base of the constant classes. Each constant is a public static field typed as its own class.
 * Inside RoboVM, GameActionControllerClass.EnumConvertor tells constants apart by INTERNAL_KEY;
 * on the host, a constant read back from a stream resolves to the very same object, so the
 * viewer can compare constants with ==.
 */
public abstract class CommonEnum implements Serializable {
    private final transient Object INTERNAL_KEY = new Object();
    protected final int ordinal;
    private final String name;

    protected CommonEnum(int ordinal, String name) {
        this.ordinal = ordinal;
        this.name = name;
    }

    /** All the constants of this constant's class, indexed by ordinal. */
    protected abstract CommonEnum[] values();

    /**
     * A read-back constant is a fresh copy. Returning the one at its ordinal in values() keeps ==
     * true on the host, so a misordered values() array resolves to another constant.
     */
    protected Object readResolve() {
        return values()[ordinal];
    }

    public String toString() {
        return name;
    }
}
