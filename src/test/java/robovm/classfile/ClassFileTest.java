package robovm.classfile;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Parses compiled classes through ClassFile.loader by slash-separated internal name, checking the
 * constant pool entries and the source file attribute. Missing classes, and classes in the java
 * packages, must fail with NoClassDefFoundError.
 */
public class ClassFileTest {
    @Test
    public void parsesACompiledClass() {
        ClassFile cf = ClassFile.loader.getClassFile("robovm/CLRunner");
        // thisClass and superClass are indexes into constants.strings.
        assertEquals("robovm/CLRunner", cf.constants.strings[cf.thisClass]);
        assertEquals("java/lang/Object", cf.constants.strings[cf.superClass]);
        assertEquals("CLRunner.java", cf.sourceFile);
        boolean hasMain = false;
        for (int i = 0; i < cf.numMethods; i++)
            hasMain |= cf.methods[i].toString(cf.constants).indexOf("main") >= 0;
        assertTrue(hasMain);
        // a lambda's method handles and method types keep the rest of the pool in step
        Runnable lambda = () -> {};
        cf = ClassFile.loader.getClassFile("robovm/classfile/ClassFileTest");
        assertEquals("ClassFileTest.java", cf.sourceFile);
    }

    @Test(expected = NoClassDefFoundError.class)
    public void missingClassIsNoClassDefFound() {
        ClassFile.loader.getClassFile("no/such/Klass");
    }

    @Test(expected = NoClassDefFoundError.class)
    public void javaClassesNeverComeFromTheHost() {
        // The class is present on the host, yet the loader must still refuse it.
        ClassFile.loader.getClassFile("java/util/HashMap");
    }
}
