/*
 * Stand-in for the old JOGL API (net.java.games.jogl), which no registry here serves: only the
 * members Dalririo calls. It is not a renderer: GLCanvas is a plain AWT canvas that drives its
 * GLEventListeners, and the GL calls draw nothing.
 */
package net.java.games.jogl;

public class GLException extends RuntimeException {
    public GLException(String message) {
        super(message);
    }
}
