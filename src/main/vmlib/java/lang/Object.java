package java.lang;

/** Compile-time view only: inside RoboVM the native robovm.builtin.ObjectClass stands here. */
public class Object {
    /**
     * String and Throwable override toString; Throwable.toString relies on getClass.
     */
    public native String toString();
    public final native Class getClass();
}
