package dalririo.gui;

import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import dalririo.audio.RCAudioSystem;
import dalririo.gui.panes.ConnectionPane;
import dalririo.gui.panes.GamePane;

/**
 * The viewer's window: it opens on the connection form, and a match's game panel takes its
 * place.
 */
public class DalririoWindow extends JFrame
{
	private static DalririoWindow _instance;

	private DalririoWindow () {
		super("Dalririo");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
	}

	public static void init () {
		_instance = new DalririoWindow();
	}

	public static DalririoWindow getInstance () {
		return _instance;
	}

	private void show (final Container content, final Runnable then) {
		// Swing work goes to the event thread, because callers such as the MatchRunner thread may
		// be on any thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run () {
				setContentPane(content);
				pack();
				setVisible(true);
				// then runs only after the window is shown and packed.
				if (then != null)
					then.run();
			}
		});
	}

	/**
	 * Shows a game panel in place of what the window showed (an empty one for null) and puts
	 * the panel's canvas in it.
	 */
	public void activateGamePanel (final GamePane pane) {
		if (pane == null) {
			JPanel empty = new JPanel();
			// Gives the window a size when there is no game to fit it to.
			empty.setPreferredSize(new java.awt.Dimension(320, 240));
			show(empty, null);
			return;
		}
		show(pane, new Runnable() {
			public void run () {
				// The canvas is added after the panel is on screen, and packing again fits the
				// window to it.
				pane.addCanvas();
				pack();
			}
		});
	}

	public static void main (String[] args) {
		RCAudioSystem.startup();
		// Must come before anything calls getInstance, which returns null until then.
		init();
		final ConnectionPane connect = new ConnectionPane();
		connect.init();
		_instance.show(connect, new Runnable() {
			public void run () {
				connect.focusOnConnect();
			}
		});
	}
}
