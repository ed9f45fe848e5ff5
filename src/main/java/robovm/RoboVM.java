package robovm;

public class RoboVM {
    public static boolean DEBUG_PRINT = false;
    public static boolean EXTRA_CLASSES = false;
    /**
     * If this is on, then missing classes or methods are fatal
     * when loading classes.
     */
    public static boolean MISSING_IS_FATAL = true;
    /**
     * If this is on, then we don't check which native libraries
     * "should" be loaded for each class, we load them all.
     */
    public static boolean LOAD_ALL_LIBS = false;
    /**
     * If this is true, then we check classes and methods as they're being
     * loaded, to see if they have the required native methods with the
     * right signatures.
     */
    public static boolean CHECK_NATIVE_METHODS = false;

    /**
     * Assertions are enabled when either property is set, whatever its value.
     */
    public static boolean ENABLE_ASSERTIONS =
        System.getProperty("ea") != null
        || System.getProperty("enableassertions") != null;

    static {
        // Setting the RoboVM.DEBUG property to any value turns on debug printing and native method
        // checks. This is read once when the class loads.
        if (System.getProperty("RoboVM.DEBUG") != null) {
            DEBUG_PRINT = true;
            MISSING_IS_FATAL = true;
            LOAD_ALL_LIBS = false;
            CHECK_NATIVE_METHODS = true;
        }
    }
}
