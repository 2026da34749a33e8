package com.calvira.android.hhsound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * The studio's edits on raw 16-bit mono PCM files, called as CalviRaStudio and the hhsound studio
 * call them. The library is loaded inside Robolectric's class loader, as the studio screens load
 * it: a JVM binds it to the first class loader that loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeStudioTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private NativeStudio studio;

    @Before
    public void loadLibrary() {
        System.loadLibrary("hyhy-jni");
        studio = NativeStudio.getSoundTouch();
    }

    @Test
    public void backgroundRunsAtHalfLevelUnderTheWholeVoice() throws IOException {
        studio.addBackgroundFX(pcm("voice", fill(5, 100)), pcm("fx", new short[]{1000, 2000}), path("out"));
        assertArrayEquals(new short[]{600, 1100, 600, 1100, 600}, read("out"));
    }

    @Test
    public void tempoChangesTheLengthAndPitchTheFrequency() throws IOException {
        short[] tone = new short[44100];
        for (int i = 0; i < tone.length; i++)
            tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 441 * i / 44100.0));
        studio.setTempoChange(25);
        studio.setPitchSemiTones(12);
        studio.applySoundTouch(pcm("in", tone), path("out"));
        studio.setTempoChange(0);
        studio.setPitchSemiTones(0);
        short[] out = read("out");
        assertEquals(44100 / 1.25, out.length, 2);
        // 441 Hz for one second crosses zero 882 times; an octave up for 0.8 s, about 1411 times.
        int crossings = 0;
        for (int i = 1; i < out.length; i++)
            if ((out[i - 1] < 0) != (out[i] < 0))
                crossings++;
        assertEquals(1411, crossings, 40);
        // Back at 0 and 0 (as after every trim in the hhsound studio), the sound stays as it is.
        studio.applySoundTouch(path("in"), path("same"));
        assertArrayEquals(tone, read("same"));
    }

    private static short[] fill(int n, int value) {
        short[] s = new short[n];
        java.util.Arrays.fill(s, (short) value);
        return s;
    }

    private String path(String name) {
        return new File(dir.getRoot(), name + ".pcm").getPath();
    }

    private String pcm(String name, short[] samples) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.asShortBuffer().put(samples);
        Files.write(new File(path(name)).toPath(), b.array());
        return path(name);
    }

    private short[] read(String name) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(path(name)).toPath());
        short[] s = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        return s;
    }
}
