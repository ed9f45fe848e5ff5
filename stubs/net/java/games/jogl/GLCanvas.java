/*
 * Stand-in for the old JOGL API (net.java.games.jogl), which no registry here serves: only the
 * members Dalririo calls. It is not a renderer: GLCanvas is a plain AWT canvas that drives its
 * GLEventListeners, and the GL calls draw nothing.
 */
package net.java.games.jogl;

import java.awt.Canvas;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;

/**
 * An AWT canvas whose display() calls its listeners: init once, reshape whenever its size has
 * changed, then display. The GL it hands them records nothing and draws nothing; glGetString
 * names this stand-in and glGenTextures hands out numbers.
 */
public class GLCanvas extends Canvas implements GLDrawable {
    private final List listeners = new ArrayList();
    private boolean initialized = false;
    private int lastWidth = -1, lastHeight = -1;
    private Thread renderingThread;
    private int nextTexture = 1;

    private final GL gl = (GL) Proxy.newProxyInstance(GL.class.getClassLoader(),
        new Class[] { GL.class }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("glGetString"))
                    return "Dalririo JOGL stand-in (draws nothing)";
                if (method.getName().equals("glGenTextures")) {
                    int[] textures = (int[]) args[1];
                    for (int i = 0; i < ((Integer) args[0]).intValue(); i++)
                        textures[i] = nextTexture++;
                }
                return null;
            }
        });

    private final GLU glu = new GLU() {
        // Builds no mipmaps and returns 0, which the real GLU call returns on success.
        public int gluBuild2DMipmaps(int target, int internalFormat, int width, int height,
                                     int format, int type, Buffer data) {
            return 0;
        }

        public void gluOrtho2D(double left, double right, double bottom, double top) {
        }
    };

    public void addGLEventListener(GLEventListener listener) {
        listeners.add(listener);
    }

    public GL getGL() {
        return gl;
    }

    public GLU getGLU() {
        return glu;
    }

    public void setRenderingThread(Thread thread) {
        renderingThread = thread;
    }

    public Thread getRenderingThread() {
        return renderingThread;
    }

    public void setNoAutoRedrawMode(boolean noAutoRedraw) {
    }

    public synchronized void display() {
        boolean resized = getWidth() != lastWidth || getHeight() != lastHeight;
        lastWidth = getWidth();
        lastHeight = getHeight();
        for (int i = 0; i < listeners.size(); i++) {
            GLEventListener listener = (GLEventListener) listeners.get(i);
            if (!initialized)
                listener.init(this);
            if (resized)
                listener.reshape(this, 0, 0, lastWidth, lastHeight);
            listener.display(this);
        }
        initialized = true;
    }
}
