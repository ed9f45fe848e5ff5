/*
 * An empty tab page with no layout manager; getName gives its "View" title.
 */
package dalririo.gui.panes;

import java.awt.Container;

public class UnitViewPane extends Container {
	public UnitViewPane() {
		super();
		setLayout(null);
	}

	public void doLayout() {
	}
	
	public String getName() {
		return "View";
	}
}
