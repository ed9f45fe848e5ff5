/*
 * Loads NUM_SOUND_CHANNELS clips for each sound type at startup, unless the dalririo.disableAudio
 * property is "true". playSound starts the first idle clip for its type, and when every clip is
 * busy it restarts the first one. startup must run before playSound when audio is enabled, since
 * it creates _streams.
 */
package dalririo.audio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The audio system for DalriRio
 */
public class RCAudioSystem {

	/**
	 * Caps how many plays of one sound can overlap.
	 */
	public static final int NUM_SOUND_CHANNELS = 4;
	
	private static boolean soundDisabled = false;
	
	/**
	 * Maps each SoundType to its list of ClipAudioStream, and stays null until startup runs with
	 * audio enabled.
	 */
	private static Map _streams;

	public static void startup() {
		String disableAudio = System.getProperty("dalririo.disableAudio");
		if (disableAudio != null && disableAudio.equals("true")) {
			soundDisabled = true;
		}
		else {
			soundDisabled = false;
		}
		
		if (soundDisabled) return;
		_streams = new HashMap(); 
		
		for (Iterator iter = SoundType.getIterator(); iter.hasNext(); ) {
			SoundType soundType = (SoundType) iter.next();
			List clips = new ArrayList(); // list of clipaudiostreams
			for(int i = 0; i < NUM_SOUND_CHANNELS; i++){
				String path = soundType.getPath();
				try{
					// A failed load is logged and skipped, so a type may end up with fewer than
					// four clips or none.
					ClipAudioStream clip = new ClipAudioStream(path, false);
					clips.add(clip);
				}
				catch(Exception e){
					e.printStackTrace();
					System.err.println("unable to load sound file: " + path);
				}
			}
			_streams.put(soundType, clips);
		}
		
	}
	
	public static void playSound(SoundType soundType){
		playSound(soundType, 0);
	}

	public static void playSound(SoundType soundType, float balance){
		if(soundDisabled) return;

		List soundToUse = (List) _streams.get(soundType);		
		
		boolean foundClip = false;

		for(int i = 0; i < soundToUse.size(); i++){
			ClipAudioStream clip = (ClipAudioStream) soundToUse.get(i);
			if (!clip.isRunning()) {
				foundClip = true;
				clip.setBalance(balance);
				clip.start();
				break;
			}
		}

		// The emptiness check makes a type whose loads all failed play nothing.
		if(!foundClip && !soundToUse.isEmpty()){
			//all playing.  use first
			ClipAudioStream clip = (ClipAudioStream) soundToUse.get(0);
			
			// stop rewinds the clip and reopens its stream, so the restart plays from the
			// beginning.
			clip.stop();
			clip.setBalance(balance);
			clip.start();
		}
	}
	
	
	// short test
	public static void main(String[] args) throws Exception {
		
        System.out.println("Startin up...");
		
		startup();
		
		System.out.println("Playing a sound...");
		for(int i = 0; i < 1; i++)
		playSound(SoundType.LASER, 1);
		
		Thread.sleep(100);
		
		playSound(SoundType.LASER, -1);
		Thread.sleep(100);
		
		playSound(SoundType.LASER, 1);
		Thread.sleep(100);
		
		playSound(SoundType.LASER, -1);
		Thread.sleep(100);

	}

}
