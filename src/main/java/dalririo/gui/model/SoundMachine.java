package dalririo.gui.model;

import java.util.Iterator;
import java.util.Set;

import dalririo.audio.RCAudioSystem;
import dalririo.audio.SoundType;

/**
 * Plays the sounds GameModel schedules for a round, through RCAudioSystem.
 */
public class SoundMachine
{
	/**
	 * A named sound, panned from 0 (left) to 1 (right).
	 */
	public static class SoundEvent
	{
		private String _name;
		private float _pan;

		public SoundEvent (String name, float pan) {
			_name = name;
			_pan = pan;
		}

		public String getName () {
			return _name;
		}

		public float getPan () {
			return _pan;
		}

		SoundType getSoundType () {
			if (_name.equals("NewRobot"))
				return SoundType.NEWROBOT;
			if (_name.equals("RobotExplosion"))
				return SoundType.EXPLOSION;
			// Any name that is not matched above plays as a laser.
			return SoundType.LASER;
		}
	}

	/**
	 * @param sounds SoundEvents, or null
	 */
	public static void play (Set sounds) {
		if (sounds == null)
			return;
		for (Iterator it = sounds.iterator(); it.hasNext();) {
			// Every element must be a SoundEvent, or this cast throws ClassCastException.
			SoundEvent sound = (SoundEvent) it.next();
			// Maps the 0..1 pan onto -1..1 for RCAudioSystem: 0 is full left, 0.5 is centre (0)
			// and 1 is full right.
			RCAudioSystem.playSound(sound.getSoundType(), sound.getPan() * 2f - 1f);
		}
	}
}
