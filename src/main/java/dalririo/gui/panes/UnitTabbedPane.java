/*
 * Holds four tabs, View, Stat, Log and Info, each titled by its pane's getName.
 */
package dalririo.gui.panes;

import javax.swing.JTabbedPane;

public class UnitTabbedPane extends JTabbedPane {
	public UnitTabbedPane() {
		super();
		add(new UnitViewPane());
		add(new UnitStatsPane());
		add(new UnitLogPane());
		add(new UnitInfoPane());
	}
}
