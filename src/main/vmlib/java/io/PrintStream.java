package java.io;

/** Compile-time view only: inside RoboVM the native robovm.builtin.PrintStreamClass stands here. */
public class PrintStream {
    /**
     * The constructor is private, so Java code cannot create instances; System.out and System.err
     * are the only sources.
     */
    private PrintStream() {}
    public native void println(String s);
    public native void println(Object obj);
}
