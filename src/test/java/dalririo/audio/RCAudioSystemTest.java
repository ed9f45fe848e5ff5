/*
 * Tests RCAudioSystem in two ways: one test starts it, checks that every SoundType gets
 * NUM_SOUND_CHANNELS clips and how playSound hands out clips; the other packs ClipAudioStream and
 * a wav file into a temporary jar and builds a clip from it alone. Clip lists are read by
 * reflection from the private static _streams map, which maps each SoundType to its list.
 */
package dalririo.audio;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

public class RCAudioSystemTest {
    private static List clips(SoundType type) throws Exception {
        // _streams is static, so get(null) reads it without an instance.
        Field streams = RCAudioSystem.class.getDeclaredField("_streams");
        streams.setAccessible(true);
        return (List) ((Map) streams.get(null)).get(type);
    }

    /** How many clips play, once the last one started has got going (a clip starts asynchronously). */
    private static int running(List clips) throws InterruptedException {
        // Waits up to 100 times 10 ms for the first clip to start, then 50 ms more before
        // counting.
        for (int wait = 0; wait < 100 && !((ClipAudioStream) clips.get(0)).isRunning(); wait++)
            Thread.sleep(10);
        Thread.sleep(50);
        int n = 0;
        for (int i = 0; i < clips.size(); i++)
            if (((ClipAudioStream) clips.get(i)).isRunning())
                n++;
        return n;
    }

    @Test
    public void loadsEverySoundAndPlaysOnTheNullDevice() throws Exception {
        // Clears dalririo.disableAudio so a value left by another test or the command line cannot
        // carry into startup.
        System.clearProperty("dalririo.disableAudio");
        RCAudioSystem.startup();
        for (java.util.Iterator it = SoundType.getIterator(); it.hasNext();)
            assertEquals(RCAudioSystem.NUM_SOUND_CHANNELS, clips((SoundType) it.next()).size());
        List lasers = clips(SoundType.LASER);
        // a busy sound takes the next free clip ...
        for (int i = 1; i <= RCAudioSystem.NUM_SOUND_CHANNELS; i++) {
            // Pan alternates between -1 and 1; after the i-th call exactly i clips run, so each
            // call took a clip not already playing.
            RCAudioSystem.playSound(SoundType.LASER, i % 2 == 0 ? -1 : 1);
            assertEquals(i, running(lasers));
        }
        // ... and with every clip busy the first one is taken again, the others play on
        RCAudioSystem.playSound(SoundType.LASER);
        Thread.sleep(50);
        for (int i = 1; i < lasers.size(); i++)
            assertTrue(((ClipAudioStream) lasers.get(i)).isRunning());
    }

    @Test
    public void soundsLoadFromAPackagedJar() throws Exception {
        File jar = File.createTempFile("sounds", ".jar");
        jar.deleteOnExit();
        String[] entries = { "dalririo/audio/ClipAudioStream.class", "resources/audio/fx/laser.wav" };
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (int i = 0; i < entries.length; i++) {
                out.putNextEntry(new JarEntry(entries[i]));
                // Bytes come from target/classes, so the main code and resources must be built
                // before this test runs.
                out.write(Files.readAllBytes(Paths.get("target/classes", entries[i])));
            }
        }
        // A null parent means only the jar is searched, so both the class and the wav must resolve
        // from inside it.
        ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null);
        loader.loadClass("dalririo.audio.ClipAudioStream").getConstructor(String.class, boolean.class)
            .newInstance("/resources/audio/fx/laser.wav", false);
    }
}
