package dalririo.gui.graphics;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLCanvas;
import net.java.games.jogl.GLCapabilities;
import net.java.games.jogl.GLDrawable;
import net.java.games.jogl.GLDrawableFactory;
import net.java.games.jogl.GLEventListener;
import net.java.games.jogl.GLU;

public class SpriteCanvas {
  private GLCanvas _canvas;
  private GraphicsSource _graphicsSource = null;
  private CustomAnimator _animator;
  private GraphicsSource _overlaySource = null;
  private int _worldWidth, _worldHeight;
  private boolean _animating = false;

  private Listener _listener;
  private List _latestGraphics, _latestOverlays;
  private boolean _laidOut = false;
  /* VERY sketchy!  Hack to make sure display can't be called/run until the
   * jogl canvas has been through one layout manager cycle */
  public void layoutNotify() {
    _laidOut = true;
  }

  private int _canvasWidth, _canvasHeight;

  public SpriteCanvas() {
    this(1, 1);
  }
  public SpriteCanvas(int width, int height) {
    _worldWidth = width;
    _worldHeight = height;
    GLCapabilities capab = new GLCapabilities();
    _canvas = GLDrawableFactory.getFactory().createGLCanvas(capab);
    Listener listener = new Listener();
    _canvas.addGLEventListener(listener);
    _canvas.addMouseListener(listener);
    _canvas.addMouseMotionListener(listener);
    _listener = listener;
    _animator = new CustomAnimator(this);
  }

  /** These dimensions affect how the world is scaled to fit within the canvas */
  public void setWorldDimensions(int width, int height) {
    _worldWidth = width;
    _worldHeight = height;
  }
  public GLCanvas getCanvas() { return _canvas; }

  /* Dimensions of the canvas in pixels. Are only valid after the canvas has been
   * reshaped.  The size given is the dimensions of the overlay coordinate system. */

  public float getOverlayBoxWidth() { return (float) _canvasWidth; }
  public float getOverlayBoxHeight() { return (float) _canvasHeight; }

  /** The graphics source is called to get a list of sprites to draw in the World System */
  public void setGraphicsSource(GraphicsSource source) {
    _graphicsSource = source;
  }
  /** The graphics source is called to get a list of sprite drawn in Overlay System */
  public void setOverlaySource(GraphicsSource source) {
    _overlaySource = source;
  }

  /**
   * Call this method to initially start displaying the canvas.
   */
  public void startAnimation() {
    // hack to make sure we don't draw before we've been laid out
    while(!_laidOut) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {}
    }
    _animator.start();
    _animating = true;
  }

  /**
   * Stops the animation thread.
   */
  public void stopAnimation() {
    _animator.stop();
    _animating = false;
  }

  private int _frameCount = 0;
  private long _lastTime = 0;
  private static final int FPS_INTERVAL = 3000;
  
  //test whether fps printing is enabled
  static final boolean PRINT_FPS = Boolean.valueOf(System.getProperty(
      "dalririo.printFPS", "false"))
      .booleanValue();
  
  private void frameCounter() {
    _frameCount++;
    
    if (PRINT_FPS)
    {
      long newTime = System.currentTimeMillis();
      long diff = newTime - _lastTime;
      // The first frame only records the start time. The rate is printed once more than
      // FPS_INTERVAL milliseconds have passed, as frames divided by elapsed seconds.
      if (_lastTime == 0) {
        _lastTime = newTime;
      } else if (_lastTime > 0){
        if (diff > FPS_INTERVAL) {
          System.out.println(
              (_frameCount*1000.0f/diff) + " FPS");
          _frameCount = 0;
          _lastTime = newTime;
        }
      }  
    }
  }

  private long _lastDraw;
  private void drawWait(int millis) {
    long curTime = System.currentTimeMillis();
    // The wait is measured from the previous call, not from the end of drawing. Time spent drawing
    // therefore counts toward the interval. The first call compares against zero and so does not
    // sleep.
    long timeToWait = (_lastDraw + millis) - curTime;
    _lastDraw = curTime;
    if (timeToWait > 0) {
      try {
        Thread.sleep((int) timeToWait);
      } catch (InterruptedException e) {
      }
    }
  }

  /* Fetches the latest graphics and overlay lists, then redraws the canvas.
   */
  void display() {
    // A missing source draws nothing rather than keeping the previous frame's list. Both lists are
    // captured before _canvas.display(), so one frame draws one consistent snapshot.
    if (_graphicsSource != null)
      _latestGraphics = _graphicsSource.getGraphicsList();
    else 
      _latestGraphics = Collections.EMPTY_LIST;

    if (_overlaySource != null)
      _latestOverlays = _overlaySource.getGraphicsList();
    else 
      _latestOverlays = Collections.EMPTY_LIST;

    _canvas.display();
  }
  
  private class Listener implements GLEventListener, MouseListener, MouseMotionListener {

    public void init(GLDrawable drawable) {
      GL gl = drawable.getGL();
      GLU glu = drawable.getGLU();

      // Depth testing is off, so list order alone decides which sprite covers which. Alpha
      // blending lets translucent texels show what was drawn earlier.
      gl.glDisable(GL.GL_LIGHTING);
      gl.glEnable(GL.GL_BLEND);
      gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
      gl.glDisable(GL.GL_DEPTH_TEST);
      gl.glDisable(GL.GL_ALPHA_TEST);
      gl.glEnable(GL.GL_TEXTURE_2D);
      gl.glTexParameteri(GL.GL_TEXTURE_2D, 
        GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST_MIPMAP_NEAREST);
      gl.glTexParameteri(GL.GL_TEXTURE_2D, 
        GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
      gl.glTexParameteri(GL.GL_TEXTURE_2D,
        GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
      gl.glTexParameteri(GL.GL_TEXTURE_2D,
        GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);
    }
    private boolean firstReshape = true;
    public void reshape(GLDrawable drawable, int x, int y, int width, int height) {
      GL gl = drawable.getGL();
      GLU glu = drawable.getGLU();

      if (firstReshape) {
        firstReshape = false;
        System.err.println("GL_VENDOR: " + gl.glGetString(GL.GL_VENDOR));
        System.err.println("GL_RENDERER: " + gl.glGetString(GL.GL_RENDERER));
        System.err.println("GL_VERSION: " + gl.glGetString(GL.GL_VERSION));
      }
      // These sizes are zero until the first reshape, and both coordinate systems divide by or
      // centre on them.
      _canvasWidth = width;
      _canvasHeight = height;
    }

    public void displayChanged(GLDrawable drawable, boolean modeChanged, boolean deviceChanged) {}

    // For the world coordinate system, we make it fit into the canvas
    // window, maintaining its aspect ratio, and centering it within the window.
    public void spriteCoordSystem(GLDrawable drawable) {
      GL gl = drawable.getGL();
      GLU glu = drawable.getGLU();
      int width = _canvasWidth;
      int height = _canvasHeight;

      float scaleFromX = (float) width / _worldWidth;
      float scaleFromY = (float) height / _worldHeight;
      // Taking the smaller scale fits the whole world in the canvas and leaves spare room on the
      // other axis. A 100x50 world in a 400x400 canvas gets 4 from both, and then it is capped at
      // 1 below.
      float theScale = scaleFromX<scaleFromY?scaleFromX:scaleFromY;

      float left, right, bottom, top;
      // The world is never magnified past one pixel per unit; a larger canvas only shows more area
      // around the centred world.
      if (theScale > 1.0f) {
        theScale = 1.0f;
        // make sure that 1-1 pixel counts stay that way to avoid texture filtering.
        left = (float) Math.round((float) _worldWidth/2.0f - (float) width/2.0f);
        right = left + width;
        // The world Y axis is flipped by glScalef below, so the visible band is centred on
        // -worldHeight/2 instead of +worldHeight/2.
        bottom = (float) Math.round(-(float) _worldHeight/2.0f - (float) height/2.0f);
        top = bottom + height;
      } else {
        float theCenterX = (float) _worldWidth/2.0f;
        float theCenterY = (float) _worldHeight/2.0f;
        // Dividing by the scale turns the canvas half-size into world units. A 200-pixel width at
        // scale 0.5 spans 200 world units around the centre.
        float halfWidth = (float) width / theScale / 2.0f;
        float halfHeight = (float) height / theScale / 2.0f;
        left = theCenterX - halfWidth;
        right = theCenterX + halfWidth;
        bottom = -theCenterY - halfHeight;
        top = -theCenterY + halfHeight;
      }
      gl.glMatrixMode(GL.GL_PROJECTION);
      gl.glLoadIdentity();
      glu.gluOrtho2D(left, right, bottom, top);

      // Flipping Y after gluOrtho2D makes Y grow downward, so the bottom and top computed above
      // are the negatives of the visible world rows.
      gl.glScalef(1.0f, -1.0f, 1.0f);
      gl.glMatrixMode(GL.GL_MODELVIEW);
      gl.glLoadIdentity();
    }

    // In the overlay coordinate system, the middle of the screen is
    // (0,0); a pixel corresponds to a coordinates which are integers;
    // Y increases as you go down.
    public void overlayCoordSystem(GLDrawable drawable) {
      GL gl = drawable.getGL();
      GLU glu = drawable.getGLU();
      float halfWidth = (float) _canvasWidth / 2.0f;
      float halfHeight = (float) _canvasHeight / 2.0f;
      gl.glMatrixMode(GL.GL_PROJECTION);
      gl.glLoadIdentity();
      // One unit here is exactly one canvas pixel, with the origin at the centre of the canvas.
      glu.gluOrtho2D(-halfWidth, halfWidth, -halfHeight, halfHeight);

      gl.glScalef(1.0f, -1.0f, 1.0f);
      gl.glMatrixMode(GL.GL_MODELVIEW);
      gl.glLoadIdentity();
    }

    public void display(GLDrawable drawable) {
      GL gl = drawable.getGL();
      gl.glClear(GL.GL_COLOR_BUFFER_BIT);

      // draw main sprites
      if(_latestGraphics != null) {
        spriteCoordSystem(drawable);
        drawGraphics(drawable, _latestGraphics);
      }
      // draw overlay
      if (_latestOverlays != null) {
        overlayCoordSystem(drawable);
        drawGraphics(drawable, _latestOverlays);
      }
      frameCounter();
    }

    private void drawGraphics(GLDrawable drawable, List graphicsList) {
      Iterator graphics = graphicsList.iterator();
      while (graphics.hasNext()) {
        Object nextObject = graphics.next();
        try {
          Graphic next = (Graphic) nextObject;
          next.drawGL(drawable);
        } catch (ClassCastException e) {
          // Any element that is not a Graphic aborts the whole frame. The message names the
          // offending class.
          throw new RuntimeException("Graphics list can't contain a " + nextObject.getClass().getName());
        }
      }
    }

    // Methods required for the implementation of MouseListener
    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    // Methods required for the implementation of MouseMotionListener
    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }
  }

}
