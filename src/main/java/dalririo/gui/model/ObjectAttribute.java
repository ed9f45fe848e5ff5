package dalririo.gui.model;

/**
 * Something an object does for a span of rounds, such as moving or attacking.
 */
public class ObjectAttribute
{
	private LifeSpan _lifeSpan;

	public ObjectAttribute (int startRound, int duration) {
		// The span starts at startRound and runs for duration rounds.
		_lifeSpan = new LifeSpan(startRound, duration);
	}

	public LifeSpan getLifeSpan () {
		return _lifeSpan;
	}

	/**
	 * @return 0..1 through the span, 0 outside it.
	 */
	public float getProgress (float round) {
		return LifeSpan.getProgress(_lifeSpan, round);
	}
}
