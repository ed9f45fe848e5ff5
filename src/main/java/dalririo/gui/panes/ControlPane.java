/*
 * Provides the playback controls under the match view: a clickable round bar plus prev, play/stop
 * and next buttons. The constructor wraps the given renderer so that changes in round availability
 * repaint the bar. It also installs a ControlRoundModel as the canvas's graphics source, which
 * delegates to a smooth model while playing or a constant one while paused. Buttons and bar clicks
 * all funnel into roundSeek, which swaps that delegate. nextRoundToDraw writes the round back into
 * _currentRound for the bar to paint. Playback starts as soon as the pane is built and stops by
 * itself at the final round.
 */
package dalririo.gui.panes;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.event.MouseInputAdapter;

import dalririo.gui.MatchRunner;
import dalririo.gui.graphics.SpriteCanvas;

public class ControlPane extends JPanel implements ActionListener {

  /**
   * The wrapping renderer, not the one passed in; everything here reads from it so its
   * availability notifications reach the round bar.
   */
  MatchRunner.RoundRenderer _renderer;
  SpriteCanvas _canvas;
  GameRoundBar _roundBar;
  /**
   * A float so smooth playback can sit between rounds. It is rounded wherever a whole round is
   * shown or stepped from.
   */
  float _currentRound;
  /**
   * Rounds advanced per frame while playing, handed to each new SmoothRoundModel.
   */
  float _desiredRoundsPerFrame;

  ControlRoundModel _roundModel;

  JButton _playButton;
  boolean _isPlaying;

  public ControlPane(SpriteCanvas canvas, MatchRunner.RoundRenderer renderer) {
    this._canvas = canvas;
    this._renderer = new ControlRoundRenderer(this, renderer);
    setLayout(new FlowLayout(FlowLayout.LEFT));

    _currentRound = 0;
    // Playback speed comes from dalririo.roundsPerFrame; a value that is not a number makes
    // Float.parseFloat throw in the constructor.
    _desiredRoundsPerFrame =
      Float.parseFloat(System.getProperty("dalririo.roundsPerFrame", "1.0"));

    // Created with this.new because the model reads and writes this pane's _desiredRoundsPerFrame,
    // _currentRound and round bar.
    _roundModel = this.new ControlRoundModel(_renderer);
    _canvas.setGraphicsSource(_roundModel);

    _roundBar = new GameRoundBar(this);
    add(_roundBar);

    JPanel buttons = new JPanel();
    buttons.setLayout(new GridLayout(1, 3, 0, 0));
    // Kept in a field because its icon and action command flip between play and stop.
    JButton playButton = this._playButton = makeControlButton("play");
    JButton prevButton = makeControlButton("prev");
    JButton nextButton = makeControlButton("next");
    buttons.add(prevButton);
    buttons.add(playButton);
    buttons.add(nextButton);
    this.add(buttons);

    // Starts paused, then runs the "play" command, so the button shows the stop icon and playback
    // begins from round 0 after clipping.
    _isPlaying = false;
    actionPerformed("play");
  }

  public void actionPerformed(ActionEvent e) {
    actionPerformed(e.getActionCommand());
  }

  /**
   * The command strings are those set by makeControlButton and by the play button's toggling, and
   * unknown commands are ignored. Next and prev step from the nearest whole round: at 4.6, next
   * seeks 6 and prev seeks 4.
   */
  public void actionPerformed(String cmd) {
    if ("play".equals(cmd)) {
      setIsPlaying(true);
      _playButton.setIcon(iconForString("stop"));
      _playButton.setActionCommand("stop");
    } else if ("stop".equals(cmd)) {
      setIsPlaying(false);
      _playButton.setIcon(iconForString("play"));
      _playButton.setActionCommand("play");
    } else if ("next".equals(cmd)) {
      roundSeek(Math.round(_currentRound) + 1);
    } else if ("prev".equals(cmd)) {
      roundSeek(Math.round(_currentRound) - 1);
    }
  }

  /**
   * Caches icons by name, so toggling play and stop reuses loaded images.
   */
  private Map iconMap = new HashMap();

  // ****************************************************************
  // ********* CONSTANTS ********************************************
  // ****************************************************************

  public static final int BUTTON_HEIGHT = 16;
  public static final int BUTTON_WIDTH = 16;
  public static final int ROUNDBAR_HEIGHT = 16;
  public static final int ROUNDBAR_PREFERRED_WIDTH = 300;
  public static final int ROUNDBAR_TICK_ROUNDS = 1000;

  /**
   * On first use of a name, loads /resources/ui/<name>.gif from the classpath, and later calls
   * return the cached icon.
   */
  private Icon iconForString(String name) {
    Icon icon = (Icon) iconMap.get(name);
    if (icon == null) {
      icon =
        new ImageIcon(getClass()
          .getResource("/resources/ui/" + name + ".gif"));
      iconMap.put(name, icon);
    }
    return icon;
  }

  /**
   * The action command equals the icon name, so each click is routed through
   * actionPerformed(String).
   */
  private JButton makeControlButton(String name) {
    JButton b = new JButton(iconForString(name));
    b.setMargin(new Insets(0, 0, 0, 0));
    b.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
    b.addActionListener(this);
    b.setActionCommand(name);
    return b;
  }

  // ************************************************************************
  // ********* Parameters ***************************************************
  // ************************************************************************

  public static final Color ROUNDBAR_COLOR_BORDER = Color.BLACK;
  public static final Color ROUNDBAR_COLOR_BKGND = Color.WHITE;
  public static final Color ROUNDBAR_COLOR_AVAILABLE =
    new Color(0.6F, 0.6F, 0.6F);
  public static final Color ROUNDBAR_COLOR_TICK = Color.BLACK;
  public static final Color ROUNDBAR_COLOR_CURRENTROUND = Color.BLACK;
  public static final Color ROUNDBAR_COLOR_MATCHEND = Color.BLACK;
  public static final Color ROUNDBAR_COLOR_TEXT = Color.BLACK;
  public static final int ROUNDBAR_FONTSIZE = 10;

  // ************************************************************************
  // ********* Round Bar ****************************************************
  // ************************************************************************

  public static class GameRoundBar extends JComponent {
    /**
     * Time in milliseconds before which further repaint requests are dropped.
     */
    private long _repaintAfter;
    /**
     * Recorded by each paint so mouseAt maps a pixel back to a round using the last drawn scale.
     */
    private float _pixelsPerRound;
    /**
     * Stays false until addNotify, so no repaint is requested before the bar is part of a
     * displayable hierarchy.
     */
    private boolean _safeToDraw;

    private final ControlPane owner;

    GameRoundBar(final ControlPane owner) {
      this.owner = owner;
      _repaintAfter = 0;
      _safeToDraw = false;
      setBorder(new LineBorder(ROUNDBAR_COLOR_BORDER));
      RoundBarListener myListener = new RoundBarListener(this);
      this.addMouseListener(myListener);
      this.addMouseMotionListener(myListener);
    }

    public void addNotify() {
      super.addNotify();
      _safeToDraw = true;
    }

    /**
     * Repaints at most once per 100 ms: calls at 0, 50 and 120 ms repaint at 0 and 120, and the
     * call at 50 is dropped. Before addNotify the window still advances, but nothing is repainted.
     */
    public void notifyChange() {
      long curTime = System.currentTimeMillis();
      if (curTime > _repaintAfter) {
        if (_safeToDraw)
          repaint();
        _repaintAfter = curTime + 100;
      }
    }

    /**
     * Minimum, preferred and maximum sizes are all 300 by 16, so layouts never stretch or shrink
     * the bar.
     */
    public Dimension getMinimumSize() {
      return getPreferredSize();
    }

    public Dimension getPreferredSize() {
      return new Dimension(ROUNDBAR_PREFERRED_WIDTH, ROUNDBAR_HEIGHT);
    }

    public Dimension getMaximumSize() {
      return getPreferredSize();
    }

    public boolean isOpaque() {
      return true;
    }

    /**
     * The fractions run from 0 to 1 across the width and are truncated to pixels.
     */
    private void fillRect(
      Graphics g,
      int width,
      int height,
      float leftFrac,
      float rightFrac) {
      int rectLeft = (int) (leftFrac * width);
      int rectRight = (int) (rightFrac * width);
      g.fillRect(rectLeft, 0, rectRight - rectLeft, height);
    }

    /**
     * Draws a tick 5 pixels tall rising from the bottom edge.
     */
    private void drawTick(Graphics g, int width, int height, float loc) {
      int pixLoc = (int) (loc * width);
      int startY = height - 5;
      int endY = height;
      g.drawLine(pixLoc, startY, pixLoc, endY);
    }

    /**
     * Two pixels wide: at the location and one pixel to its left.
     */
    private void drawThickBar(Graphics g, int width, int height, float loc) {
      int pixLoc = (int) (loc * width);
      int startY = 0;
      int endY = height;
      g.drawLine(pixLoc, startY, pixLoc, endY);
      g.drawLine(pixLoc - 1, startY, pixLoc - 1, endY);
    }

    private void drawThinBar(Graphics g, int width, int height, float loc) {
      int pixLoc = (int) (loc * width);
      int startY = 0;
      int endY = height;
      g.drawLine(pixLoc, startY, pixLoc, endY);
    }

    /**
     * Right-aligns the text 5 pixels from the right edge, with its baseline two pixels above the
     * text height measured from the top.
     */
    private void drawText(
      Graphics graphics,
      int width,
      int height,
      String text) {
      Graphics2D g = (Graphics2D) graphics;
      Font f =
        new Font("Dialog", Font.PLAIN, ROUNDBAR_FONTSIZE);
      g.setFont(f);
      FontRenderContext frc = g.getFontRenderContext();
      Rectangle2D rect = f.getStringBounds(text, frc);
      int stringWidth = (int) rect.getWidth();
      int stringHeight = (int) rect.getHeight();
      g.drawString(
        text,
        width - 5 - stringWidth,
        -2 + stringHeight);
    }

    /**
     * Subtracts the left border inset, then divides by the last painted scale. With an inset of 1
     * and 0.1 pixels per round, x = 101 gives round 1000. The round is not rounded; roundSeek
     * clamps it through clipRound.
     */
    public void mouseAt(int x, int y) {
      int xx = x - getInsets().left;
      float theRound = xx / _pixelsPerRound;
      owner.roundSeek(theRound);
    }

    /**
     * The bar's full width stands for maxPossibleRound, and the gray part extends up to
     * maxRoundAvailable. With a width of 298 and 3000 possible rounds, fracPerRound is 1/3000,
     * ticks fall at 1000 and 2000, and the loop stops once a tick's fraction exceeds 1.
     */
    protected void paintComponent(Graphics g) {
      Insets insets = getInsets();
      int left = insets.left;
      int right = getWidth() - insets.right;
      int top = insets.top;
      int bottom = getHeight() - insets.bottom;
      int width = right - left;
      int height = bottom - top;

      int firstRound = 0;
      int lastRound = (int) owner._renderer.maxRoundAvailable();
      int viewLength = (int) owner._renderer.maxPossibleRound();
      float pixelsPerRound = (float) width / viewLength;
      float fracPerRound = pixelsPerRound / width;
      _pixelsPerRound = pixelsPerRound;
      // Moves the origin inside the border so the helpers draw from 0. The closing translate
      // undoes it for the caller's Graphics.
      g.translate(left, top);

      // Draw background
      g.setColor(ROUNDBAR_COLOR_BKGND);
      fillRect(g, width, height, 0, 1);

      // Draw current availability
      g.setColor(ROUNDBAR_COLOR_AVAILABLE);
      fillRect(
        g,
        width,
        height,
        fracPerRound * firstRound,
        fracPerRound * lastRound);

      // Draw tick marks
      g.setColor(ROUNDBAR_COLOR_TICK);
      // Draws a tick every ROUNDBAR_TICK_ROUNDS rounds, stopping at the first one past the right edge.
      for (int tickRound = ROUNDBAR_TICK_ROUNDS; true; tickRound += ROUNDBAR_TICK_ROUNDS) {
        float frac = fracPerRound * tickRound;
        if (frac > 1.0f)
          break;
        drawTick(g, width, height, frac);
      }

      // Draw current round
      g.setColor(ROUNDBAR_COLOR_CURRENTROUND);
      drawThickBar(
        g,
        width,
        height,
        fracPerRound * owner._currentRound);

      // Draw end of match if available
      if (owner._renderer.isLastRoundAvailable()) {
        g.setColor(ROUNDBAR_COLOR_MATCHEND);
        drawThinBar(
          g,
          width,
          height,
          fracPerRound * owner._renderer.maxRoundAvailable());
      }

      // Draw round # text in corner
      g.setColor(ROUNDBAR_COLOR_TEXT);
      drawText(
        g,
        width,
        height,
        Integer.toString(Math.round(owner._currentRound)));

      // Clean up
      g.translate(-left, -top);
    }
  }

  /**
   * Passes the wrapped renderer to its superclass and adds only the round-bar refresh when the
   * available rounds change.
   */
  private static class ControlRoundRenderer
    extends MatchRunner.RoundRenderer {
    private final ControlPane owner;

    ControlRoundRenderer(
      final ControlPane owner,
      MatchRunner.RoundRenderer r) {
      super(r);
      this.owner = owner;
    }

    public void notifyRoundsAvailableChange() {
      owner._roundBar.notifyChange();
    }
  }

  // ************************************************************************
  // ********* Control Buttons **********************************************
  // ************************************************************************

  void setIsPlaying(boolean b) {
    _isPlaying = b;
    roundSeek(_currentRound);
  }

  /**
   * Every seek replaces the delegate model, starting at the clipped round, and then asks the bar
   * to refresh.
   */
  void roundSeek(float r) {
    if (_isPlaying)
      _roundModel.setPlay(r);
    else
      _roundModel.setStill(r);
    _roundBar.notifyChange();
  }

  private class ControlRoundModel extends MatchRunner.RoundModel {

    /**
     * Delegate that produces rounds. It starts as a constant model at round 0 and is replaced on
     * each seek.
     */
    private MatchRunner.RoundModel _model;

    ControlRoundModel(MatchRunner.RoundRenderer renderer) {
      super(renderer);
      _model = new MatchRunner.ConstantRoundModel(renderer, 0);
    }

    /**
     * Clamps into the available range: with rounds 1 to 250 available, 300 becomes 250 and -5
     * becomes 1.
     */
    float clipRound(float r) {
      float min = getRenderer().minRoundAvailable();
      float max = getRenderer().maxRoundAvailable();
      if (r < min)
        r = min;
      if (r > max)
        r = max;
      return r;
    }

    void setPlay(float round) {
      _model =
        new MatchRunner.SmoothRoundModel(
          getRenderer(),
          clipRound(round),
          _desiredRoundsPerFrame);
    }

    void setStill(float round) {
      _model =
        new MatchRunner.ConstantRoundModel(
          getRenderer(),
          clipRound(round));
    }

    /**
     * Takes the delegate's round, lifts it to 1 once round 1 exists, and snaps it to the end once
     * the last round is known and less than one round away. _currentRound is set before "stop"
     * because stop reseeks to _currentRound, so the still model lands on the final round. Example:
     * the final round is 500 and the delegate gives 499.3; the difference 0.7 snaps it to 500 and
     * pauses there.
     */
    public float nextRoundToDraw() {
      float r = _model.nextRoundToDraw();
      if ((r < 1) && getRenderer().roundAvailable(1))
        r = 1;
      if (getRenderer().isLastRoundAvailable()) {
        float diff = getRenderer().maxRoundAvailable() - r;
        if (diff < 1) {
          r = getRenderer().maxRoundAvailable();
          _currentRound = r;
          actionPerformed("stop");
        }

      }
      _currentRound = r;
      _roundBar.notifyChange();
      return r;
    }
  }

  // ************************************************************************
  // ********* RoundBar Gadget **********************************************
  // ************************************************************************

  private static class RoundBarListener extends MouseInputAdapter {
    private GameRoundBar _rb;

    RoundBarListener(GameRoundBar rb) {
      _rb = rb;
    }

    public void mousePressed(MouseEvent e) {
      handle(e);
    }

    public void mouseDragged(MouseEvent e) {
      handle(e);
    }

    public void mouseReleased(MouseEvent e) {
      handle(e);
    }

    /**
     * Pressing, dragging and releasing all seek to the pointer's x position, so dragging scrubs
     * through rounds; y is ignored.
     */
    private void handle(MouseEvent e) {
      _rb.mouseAt(e.getX(), e.getY());
    }
  }
}
