/*
 * Carries a description, the pattern and an error index; getMessage joins them, adding the index
 * only when it is zero or more, then the pattern on its own line.
 */
package java.util.regex;

/** Raised by the VM's native regex calls (robovm.builtin.NativeClass). */
public class PatternSyntaxException extends IllegalArgumentException {
    private final String desc;
    private final String pattern;
    private final int index;

    public PatternSyntaxException(String desc, String regex, int index) {
        this.desc = desc;
        this.pattern = regex;
        this.index = index;
    }

    public String getMessage() {
        return desc + (index >= 0 ? " near index " + index : "") + "\n" + pattern;
    }
}
