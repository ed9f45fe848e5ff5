package dalririo.player;

/** The clock class can be used to find
  * the number of rounds passed since the beginning of the game.
  */

public class Clock
{

	private Clock(){}

	/**
	 * These are natives; ClockClass supplies their bodies when the VM runs this class.
	 */
	public static native int getRoundNum();

	public static native int getBytecodeNum();
	
	public static native int getBytecodesPerRound();
	
}
