/*
 * Stand-in for the old JOGL API (net.java.games.jogl), which no registry here serves: only the
 * members Dalririo calls. It is not a renderer: GLCanvas is a plain AWT canvas that drives its
 * GLEventListeners, and the GL calls draw nothing.
 */
package net.java.games.jogl;

public interface GL {
    int GL_TEXTURE_2D = 0x0DE1;
    int GL_MODELVIEW = 0x1700;
    int GL_PROJECTION = 0x1701;
    int GL_BLEND = 0x0BE2;
    int GL_RGBA = 0x1908;
    int GL_RGBA8 = 0x8058;
    int GL_RGB8 = 0x8051;
    int GL_RGB4 = 0x804F;
    int GL_REPEAT = 0x2901;
    int GL_QUADS = 0x0007;
    int GL_VENDOR = 0x1F00;
    int GL_RENDERER = 0x1F01;
    int GL_VERSION = 0x1F02;
    int GL_UNSIGNED_BYTE = 0x1401;
    int GL_TEXTURE_WRAP_S = 0x2802;
    int GL_TEXTURE_WRAP_T = 0x2803;
    int GL_TEXTURE_MIN_FILTER = 0x2801;
    int GL_TEXTURE_MAG_FILTER = 0x2800;
    int GL_SRC_ALPHA = 0x0302;
    int GL_ONE_MINUS_SRC_ALPHA = 0x0303;
    int GL_NEAREST_MIPMAP_NEAREST = 0x2700;
    int GL_NEAREST = 0x2600;
    int GL_LIGHTING = 0x0B50;
    int GL_DEPTH_TEST = 0x0B71;
    int GL_COLOR_BUFFER_BIT = 0x4000;
    int GL_ALPHA_TEST = 0x0BC0;

    void glBegin(int mode);
    void glEnd();
    void glBindTexture(int target, int texture);
    void glBlendFunc(int sfactor, int dfactor);
    void glClear(int mask);
    void glColor4f(float red, float green, float blue, float alpha);
    void glGenTextures(int n, int[] textures);
    void glDeleteTextures(int n, int[] textures);
    void glEnable(int cap);
    void glDisable(int cap);
    String glGetString(int name);
    void glLoadIdentity();
    void glMatrixMode(int mode);
    void glPushMatrix();
    void glPopMatrix();
    void glRotatef(float angle, float x, float y, float z);
    void glScalef(float x, float y, float z);
    void glTranslatef(float x, float y, float z);
    void glTexCoord2f(float s, float t);
    void glTexParameteri(int target, int pname, int param);
    void glVertex2f(float x, float y);
}
