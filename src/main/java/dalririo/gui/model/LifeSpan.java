/*
 * Holds a half-open round interval from start up to start plus duration and answers membership and
 * fractional progress within it.
 */
package dalririo.gui.model;

/**
 * Represents a life span of an object, as an immutable object.
 */
public class LifeSpan 
{
	private int _start, _duration, _stop;

	public LifeSpan (int start, int duration) {
		_start = start;
		_duration = duration;
		_stop = start + duration;
	}

	public int getStart () {
		return _start;
	}

	public int getStop () {
		return _stop;
	}

	public int getDuration () {
		return _duration;
	}

	public boolean contains (int num) {
		// Stop is excluded, so start 10 with duration 20 covers rounds 10 through 29.
		return (num >= _start && num < _stop);
	}

	public static boolean contains (LifeSpan life, int num) {
		if (life == null) {
			// A null life span counts as covering every round.
			return true;
		}
		return life.contains(num);
	}

	/**
	 * @return A value from 0 to 1.
	 */
	public static float getProgress (LifeSpan life, float round) {
		if (life == null) {
			return 0f;
		}
		if (!life.contains(GameModel.roundFloor(round))) {
			return 0f;
		}
		// Start 10, duration 20, round 15.5 gives 0.275; the value stays below 1 because the last
		// covered round is stop minus one.
		return (round - life.getStart()) / (float) life.getDuration();
	}
}
