/*
 * Builds the game panel: the sprite canvas's GL canvas goes in a center panel, with a ControlPane
 * below it. The constructor does not place the canvas. A later addCanvas call puts it into the
 * center panel. With a null sprite canvas, no canvas is ever shown.
 */
package dalririo.gui.panes;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.java.games.jogl.GLCanvas;

import dalririo.gui.MatchRunner;
import dalririo.gui.DalririoWindow;
import dalririo.gui.graphics.SpriteCanvas;

public class GamePane extends JPanel {
	SpriteCanvas _spriteCanvas;
	GLCanvas _canvas;
	JTabbedPane _unitPane;
	ControlPane _controlPane;
	JPanel _canvasPanel;
	boolean _canvasReady = false;

	public GamePane(SpriteCanvas spriteCanvas, MatchRunner.RoundRenderer renderer) {
		super();

		setLayout(new BorderLayout());

		_spriteCanvas = spriteCanvas;

		if (spriteCanvas != null) {
			_canvas = spriteCanvas.getCanvas();
		}

		_canvasPanel = new JPanel();
		_canvasPanel.setLayout(
			new BorderLayout() {
				// Runs the normal border layout, then notifies the sprite canvas so it can follow
				// the new size. This is skipped when no sprite canvas was given.
				public void layoutContainer(Container target) {
					super.layoutContainer(target);
					if (_spriteCanvas != null) {
						_spriteCanvas.layoutNotify();
					}
				}
			});
		_canvasPanel.setMinimumSize(new Dimension(320,240));

		_unitPane = new UnitTabbedPane();
		_controlPane = new ControlPane(spriteCanvas, renderer);

		// Place components inside of Presentation frame
		add(_canvasPanel, "Center");
		add(_controlPane, "South");

		// Starts the canvas at the center panel's minimum size of 320 by 240.
		if (_canvas != null) {
			_canvas.setSize(320, 240);
		}

		revalidate();
	}

	public boolean isOpaque() {
		return true;
	}

	public void addCanvas() {
		if (_canvas != null) {
			_canvasPanel.add(_canvas, "Center");
		}
	}
	
	
	public static void main(String[] args) {
		DalririoWindow.init();
		DalririoWindow.getInstance().activateGamePanel(null);
	}
}
