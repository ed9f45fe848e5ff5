package dalririo.audio;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Wraps one Clip and listens to its own line events.
 */
public class ClipAudioStream implements LineListener {

	private String mPath = null; /** resource path, kept so the stream can be reopened **/
	private AudioInputStream mAudioInputStream = null;
	private Clip mSoundClip = null;
	/** does the clip repeat itself after playing to the end?*/
	private boolean mRepeats = false; 

	private ClipAudioStream() {}
	
	public ClipAudioStream(String path, boolean repeats) throws UnsupportedAudioFileException, LineUnavailableException, IOException {
		mRepeats = repeats;
		mPath = path;
		
		initAudioInputStream(path);
		AudioFormat audioFormat = mAudioInputStream.getFormat();

		DataLine.Info info = new DataLine.Info(Clip.class, audioFormat);
		mSoundClip = (Clip) AudioSystem.getLine( info );

		// The listener is registered before open, so every STOP event reaches update().
		mSoundClip.addLineListener(this);
		
		try {
			mSoundClip.open(mAudioInputStream);
		} catch (Exception e) {
			e.printStackTrace();
			// Open failures are rethrown unchecked, so callers catching Exception still see them.
			throw new RuntimeException("Exception loading ClipAudioStream");
		}
	}	
	
	/**
	 * @param balance the pan value, applied if the clip supports panning
	 */
	public void setBalance(float balance) {
		// If the line has no PAN control, balance is silently ignored. PAN values lie in -1 (left)
		// to 1 (right).
		if (mSoundClip.isControlSupported(FloatControl.Type.PAN)){
			FloatControl panControl = (FloatControl) mSoundClip.getControl(FloatControl.Type.PAN);
			panControl.setValue(balance);
		}		
	}
	
	private void initAudioInputStream(String file) throws UnsupportedAudioFileException, LineUnavailableException,	IOException {
		// Paths beginning with "/" resolve from the classpath root rather than this class's
		// package.
		// Read through the URL, whose stream supports the mark and reset that the reader needs even
		// inside a jar.
		mAudioInputStream = AudioSystem.getAudioInputStream(this.getClass().getResource(file));
	}	

	/**
	 * Rewinds the clip when it stops and restarts it if it repeats.
	 */
	public void update(LineEvent event) {
		// STOP fires both at the natural end and after stop(). Only the end is handled here: stop()
		// rewinds itself, and its STOP may arrive after the clip has been started again. Rewinding
		// here makes the next start() play from the beginning.
		if (event.getType().equals(LineEvent.Type.STOP) && event.getFramePosition() >= mSoundClip.getFrameLength()) {
			mSoundClip.stop();
			mSoundClip.setFramePosition(0);
			if (mRepeats) {
				start();
			}
		}
	}	

	public void setRepeats(boolean repeats) {
		mRepeats = repeats;
	}

	/**
	 * Stop playing the clip.
	 */
	public void stop() {
		mSoundClip.stop();
		mSoundClip.flush();
		mSoundClip.setFramePosition(0);
		mRepeats = false;
		try {
			// Failures while reopening the stream are ignored; the previous one is closed first.
			mAudioInputStream.close();
			initAudioInputStream(mPath);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Is the clip playing?
	 */
	public boolean isRunning() {
		return mSoundClip.isRunning();
	}
	

	/**
	 * Starts playing the clip.
	 */
	public void start() {
		mSoundClip.start();
	}
	

	/**
	 * Placeholder for representation invariant checks; currently does nothing.
	 */
	private void checkRep() throws RuntimeException {
	}
}
