/*
 * Finds, reads and caches class files by slash-separated name. The constructor walks the
 * directories on java.class.path and, for each with a vmlib folder (and, when RoboVM.EXTRA_CLASSES
 * is set, a vmextra folder), lists every class file in it as a library class name. getClassFile
 * serves cached files first and otherwise reads the class as a resource from /vmlib, then
 * /vmextra, then the resource root, which java/ names never reach. A file is cached only when the
 * name inside it matches the one asked for.
 */
package robovm.classfile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import robovm.RoboVM;

public class ClassFileLoader {
    /** HashMap of ClassFiles keyed by qualified name */
    private HashMap loadedClasses = new HashMap();

    private List classDirs = new ArrayList();

    private List allLibClasses = new ArrayList();

    ClassFileLoader() {
        /* collect class path directories, then their "vmlib" library folders */
        String classPathStr = System.getProperty("java.class.path");
        StringTokenizer classPath = new StringTokenizer(classPathStr,
                File.pathSeparator);
        while (classPath.hasMoreTokens()) {
            File f = new File(classPath.nextToken());
            if (f.isDirectory())
                classDirs.add(f);
        }

        // Inserting at index 0 shifts the current directory one place right, so i++ keeps i on it
        // and the added folders are never revisited; with [A, B] and A/vmlib present the list
        // becomes [A/vmlib, A, B] and i goes from 0 to 1.
        for (int i = 0; i < classDirs.size(); i++) {
            /* /vmlib first */
            File libs = new File((File) classDirs.get(i), "vmlib");
            if (libs.isDirectory()) {
                classDirs.add(0, libs);
                i++;
                findAllClasses(libs, "");
            }

            if (RoboVM.EXTRA_CLASSES) {
                /* next /vmextra if available */
                File extras = new File((File) classDirs.get(i), "vmextra");
                if (extras.isDirectory()) {
                    classDirs.add(0, extras);
                    i++;
                    findAllClasses(extras, "");
                }
            }
        }
    }

    private void findAllClasses(File dir, String base) {
        if (!dir.isDirectory())
            throw new RuntimeException();
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            String name = f.getName();
            if (f.isDirectory()) {
                findAllClasses(f, base + name + '/');
            } else if (name.endsWith(".class")) {
                // A file vmlib/java/lang/Foo.class is recorded as java/lang/Foo.
                allLibClasses.add(base + name.substring(0, name.indexOf(".class")));
            }
        }
    }

    public List getAllLibClasses() {
        return allLibClasses;
    }

    public ClassFile getClassFile(String qname) {
        return getClassFile(qname, true);
    }

    /**
     * With required false a missing or mismatched class gives null instead of an error.
     */
    public ClassFile getClassFile(String qname, boolean required) {
        /* From memory */
        ClassFile file = (ClassFile) loadedClasses.get(qname);
        if (file != null)
            return file;

        loadClassFile(qname, required);

        return (ClassFile) loadedClasses.get(qname);
    }

    private InputStream getResourceInputStream(String className)
            throws IOException {
        String fileName = className + ".class";
        /* first we look in /vmlib for our java */
        InputStream stream = getClass().getResourceAsStream(
                "/vmlib/" + fileName);
        if (stream != null) {
            return stream;
        }
        if (RoboVM.EXTRA_CLASSES) {
            /* second /vmextra */
            stream = getClass().getResourceAsStream("/vmextra/" + fileName);
            if (stream != null) {
                return stream;
            }
        }
        if (!className.startsWith("java/")) {
            /* third the class path root, except for java/ classes */
            stream = getClass().getResourceAsStream("/" + fileName);
            if (stream != null) {
                return stream;
            }
        }
        /* could not find it */
        throw new IOException("Resource not found: " + fileName);
    }

    private void loadClassFile(String qname, boolean required) {
        /* loads just the file */
        Throwable problem = null;
        boolean didLoad = false;
        // try-with-resources closes the stream whether or not parsing succeeds.
        try (InputStream inStream = getResourceInputStream(qname)) {
            ClassFile newClass = new ClassFile(new DataInputStream(new BufferedInputStream(inStream)));

            // A file whose own name differs is dropped and counts as not loaded.
            if (newClass.constants.strings[newClass.thisClass].equals(qname)) {
                /* well, at least it seems to be the requested class */
                loadedClasses.put(qname, newClass);
                didLoad = true;
            }
        } catch (Throwable t) {
            problem = t;
        }
        if (required && !didLoad) {
            /* the loading was required and failed */
            Error error = new NoClassDefFoundError("Could not find and load class "
                    + qname.replace('/', '.'));
            if (problem != null)
                error.initCause(problem);
            throw error;
        }
    }
}
