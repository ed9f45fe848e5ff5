package java.lang;

/** Empty: javac looks the box types up when it resolves string concatenation; nothing runs here. */
public final class Byte {
    /**
     * The constructor is private, so no Byte can ever be created.
     */
    private Byte() {}
}
