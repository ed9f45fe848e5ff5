/*
 * Stand-in for the old JOGL API (net.java.games.jogl), which no registry here serves: only the
 * members Dalririo calls. It is not a renderer: GLCanvas is a plain AWT canvas that drives its
 * GLEventListeners, and the GL calls draw nothing.
 */
package net.java.games.jogl.impl;

public class SingleThreadedWorkaround {
    /** Rendering runs on the animator's thread, not the event thread. */
    public static boolean doWorkaround() {
        // Fixed false, unlike JOGL's platform-dependent check.
        return false;
    }
}
