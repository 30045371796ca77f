/*
 * Checks that only the extension after the last dot decides audio, in any letter case.
 */
package org.pelvitra.customalarmclock.utils;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FileUtilTest {

    @Test
    public void audioIsTheKnownExtensionAfterTheLastDotInAnyCase() {
        assertTrue(FileUtil.isAudio(new File("/music/a.b.MP3")));
        assertTrue(FileUtil.isAudio(new File("ring.wav")));
        // A name with no dot, or with nothing after its last dot, has no extension, so neither
        // counts as audio.
        assertFalse(FileUtil.isAudio(new File("mp3")));
        assertFalse(FileUtil.isAudio(new File("song.")));
        assertFalse(FileUtil.isAudio(new File("song.mp3.txt")));
    }
}
