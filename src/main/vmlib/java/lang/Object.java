package java.lang;

/** Compile-time view only: inside RoboVM the native robovm.builtin.ObjectClass stands here. */
public class Object {
    public native boolean equals(Object obj);
    public native String toString();
    public native int hashCode();
    public final native Class getClass();
    protected native Object clone() throws CloneNotSupportedException;
}
