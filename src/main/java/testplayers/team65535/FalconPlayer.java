/*
 * A falcon that takes no action, because its run returns at once.
 */
package testplayers.team65535;

public class FalconPlayer extends DemoPlayer {

	public void run() {
	}

}
