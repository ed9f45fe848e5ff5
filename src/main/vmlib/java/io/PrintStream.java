package java.io;

/** Compile-time view only: inside RoboVM the native robovm.builtin.PrintStreamClass stands here. */
public class PrintStream {
    private PrintStream() {}
    public native void print(String s);
    public native void print(Object obj);
    public native void print(int i);
    public native void print(long l);
    public native void print(float f);
    public native void print(double d);
    public native void print(char c);
    public native void print(char[] s);
    public native void print(boolean b);
    public native void println();
    public native void println(String s);
    public native void println(Object obj);
    public native void println(int i);
    public native void println(long l);
    public native void println(float f);
    public native void println(double d);
    public native void println(char c);
    public native void println(char[] s);
    public native void println(boolean b);
}
