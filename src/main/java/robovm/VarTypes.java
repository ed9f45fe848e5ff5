package robovm;

/**
 * Type tags for instance slots. Only TYPE_REF slots are followed when marking.
 */
public interface VarTypes {
    public static final byte TYPE_NONREF = 0;
    public static final byte TYPE_REF = 1;
    public static final byte REF = TYPE_REF;
    public static final byte VALUE = TYPE_NONREF;
}
