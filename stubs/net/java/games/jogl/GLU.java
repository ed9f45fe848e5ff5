/*
 * Stand-in for the old JOGL API (net.java.games.jogl), which no registry here serves: only the
 * members Dalririo calls. It is not a renderer: GLCanvas is a plain AWT canvas that drives its
 * GLEventListeners, and the GL calls draw nothing.
 */
package net.java.games.jogl;

import java.nio.Buffer;

public interface GLU {
    int gluBuild2DMipmaps(int target, int internalFormat, int width, int height, int format,
                          int type, Buffer data);
    void gluOrtho2D(double left, double right, double bottom, double top);
}
