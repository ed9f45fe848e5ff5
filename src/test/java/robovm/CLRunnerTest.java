package robovm;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Runs CLRunner.main on small programs with standard output and standard error captured, and
 * checks what the VM prints. One program exercises arithmetic, exceptions, casts and static
 * initializers; a class with a non-static main must be refused.
 */
public class CLRunnerTest {
    /**
     * Restores both streams in finally, so a throwing main still leaves them as they were, and
     * returns {output, error}.
     */
    private static String[] run(String[] args) {
        PrintStream oldOut = System.out, oldErr = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        try {
            CLRunner.main(args);
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        return new String[] {out.toString(), err.toString()};
    }

    @Test
    public void runsAStaticMainInsideTheVM() {
        String[] printed = run(new String[] {"robovm.VmSample", "one"});
        String out = printed[0];
        // The output is expected to carry the ">      " prefix before VmSample's first line, which
        // here reports one argument, "one".
        assertTrue(out, out.contains(">      args 1 one\n"));
        // 2^40 * 3 + 7 = 3298534883335, 2^40 >>> 38 = 4, and -2^40 / 5 = -219902325555 because
        // integer division truncates toward zero.
        assertTrue(out, out.contains("long 3298534883335 4 -219902325555 -9223372036854775808\n"));
        // 1.5 * 4 - 0.25 = 5.75, (int) 4.5 = 4, (long) -7.9 = -7, and the square root of 16 prints
        // as 4.0.
        assertTrue(out, out.contains("double 5.75 4 -7 4.0\n"));
        assertTrue(out, out.contains("char c bool true\n"));
        // finally blocks run while the exception unwinds to the handler two frames up
        assertTrue(out, out.contains("unwind 1\n>      unwind 2\n>      caught bottom\n"));
        // With one argument, args.length - 1 is 0, so the division throws ArithmeticException.
        assertTrue(out, out.contains("divide java.lang.ArithmeticException\n"));
        assertTrue(out, out.contains("cast failed\n"));
        // a superclass's static initializer runs once, also through a subclass without one
        assertTrue(out, out.contains("inherited static 42\n"));
        // the uncaught exception's trace is printed through the VM
        String err = printed[1];
        // The exception that ends main is expected on standard error, together with a stack frame
        // for VmSample.main.
        assertTrue(err, err.contains("java.lang.IllegalArgumentException: uncaught"));
        assertTrue(err, err.contains("at robovm.VmSample.main(VmSample.java:"));
    }

    @Test
    public void nonStaticMainIsRefused() {
        // Instance declares main as an instance method, and the refusal is the only output
        // expected.
        String out = run(new String[] {"robovm.VmSample$Instance"})[0];
        assertEquals("RoboVM: main() is not static!", out.trim());
    }
}
