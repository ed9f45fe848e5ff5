/*
 * An empty tab page with no layout manager; getName gives its "Log" title.
 */
package dalririo.gui.panes;

import java.awt.Container;

public class UnitLogPane extends Container {
	public UnitLogPane() {
		super();
		setLayout(null);
	}

	public void doLayout() {
	}
	
	public String getName() {
		return "Log";
	}
}
