package dalririo.gui.graphics;

import java.awt.EventQueue;

import net.java.games.jogl.GLDrawable;
import net.java.games.jogl.GLException;
import net.java.games.jogl.impl.SingleThreadedWorkaround;

/**
 * Animates a SpriteCanvas on its own thread, pacing frames to at most
 * dalririo.maxFPS frames per second (default 60).
 */
public class CustomAnimator {
    private GLDrawable drawable;
    private Runnable runnable;  // animation loop
    private Thread thread;      // internal thread
    private volatile boolean shouldStop;
    private SpriteCanvas spriteCanvas;
    /**
     * Evaluated once at class load; e.g. maxFPS 60 gives 16 ms, and a value above 1000 gives 0,
     * leaving no pacing beyond the 1 ms floor.
     */
    private static final int DELAY_MS = (int) (1000f / Float.parseFloat(System.getProperty("dalririo.maxFPS", "60")));


    /** @param canvas The SpriteCanvas to animate */
    public CustomAnimator(SpriteCanvas canvas) {
        this.drawable = canvas.getCanvas();
        this.spriteCanvas = canvas;
    }

    /** Starts animating the drawable at a self-determined pace */
    public synchronized void start() {
        if (thread != null) {
            throw new GLException("Already started");
        }

        if (runnable == null) {
            runnable = new Runnable() {
                public void run() {
                    boolean shouldRelease = false;
                    try {
                        // This thread claims the drawable for rendering so display() runs on it, and
                        // repaint events no longer draw on the event thread.
                        drawable.setNoAutoRedrawMode(true);
                        drawable.setRenderingThread(Thread.currentThread());
                        while (!shouldStop) {
                            long millis = System.currentTimeMillis();
                            // Cleared during display() so a failure there skips releasing the
                            // rendering thread in the finally block.
                            shouldRelease = false;
                            spriteCanvas.display();
                            shouldRelease = true;
                            long timeToSleep = millis +  DELAY_MS - System.currentTimeMillis();
                            // Sleeps at least 1 ms even when a frame overran, so other threads
                            // still get time.
                            if (timeToSleep < 1) {
                                timeToSleep = 1;
                            }
                            try {
                                Thread.sleep(timeToSleep);
                            } catch (InterruptedException e) {
                            }
                        }
                    } finally {
                        // Reset so a later start() is not stopped at once.
                        shouldStop = false;
                        drawable.setNoAutoRedrawMode(false);
                        try {
                            if (shouldRelease && drawable.getRenderingThread() != null) {
                                drawable.setRenderingThread(null);
                            }
                        } finally {
                            // Clearing thread and notifying wakes a stop() waiting for shutdown
                            // and lets start() run again.
                            synchronized (CustomAnimator.this) {
                                thread = null;
                                CustomAnimator.this.notify();
                            }
                        }
                    }
                }
            };
        }

        thread = new Thread(runnable, "Dalririo CustomAnimator");
        thread.start();
    }


    /** Stops animating the drawable. */
    public synchronized void stop() {
        // The flag alone stops the loop; the waits below only decide whether the caller blocks for
        // it.
        shouldStop = true;

        // If we're being called from the thread we're stopping,
        // return right away
        if (Thread.currentThread() == thread) {
            return;
        }

        // The EDT may have called us from within the runnable;
        // bail out just as we would if thread == currentThread()
        if(SingleThreadedWorkaround.doWorkaround() && EventQueue.isDispatchThread()) {
            return;
        }

        // Waits until the animation thread clears thread in its finally block.
        while (shouldStop && thread != null) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }
    }
}
