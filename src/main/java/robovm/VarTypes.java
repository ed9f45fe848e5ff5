package robovm;

/**
 * Type tags for instance slots. Only REF slots are followed when marking.
 */
public interface VarTypes {
    public static final byte VALUE = 0;
    public static final byte REF = 1;
}
