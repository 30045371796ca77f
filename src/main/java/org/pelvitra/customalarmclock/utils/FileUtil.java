/*
 * Recognises audio files by extension and finds the app's audio folder on external storage.
 */
package org.pelvitra.customalarmclock.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {

    private static final String DIR_AUDIO = "audio";
    private static final String[] AUDIO_EXTENSIONS = {"m4a", "aac", "mp3", "mid", "wav"};

    /**
     * The extension is the text after the last dot, compared case-insensitively: "song.MP3" is
     * audio, while "song." and "song" are not.
     */
    public static boolean isAudio(File file) {
        boolean isAudio = false;
        String filename = file.getName();
        int separatorIndex = filename.lastIndexOf(".");
        if (separatorIndex >= 0 && separatorIndex < filename.length() - 1) {
            String extension = filename.substring(separatorIndex + 1);
            for (String audio: AUDIO_EXTENSIONS) {
                if (extension.equalsIgnoreCase(audio)) {
                    isAudio = true;
                    break;
                }
            }
        }
        return isAudio;
    }

    public static File getAudioDirectory(Context context) {
        // Uses the app-specific external files directory. mkdirs creates the folder when it is
        // missing, and its result is not checked.
        File file = new File(context.getExternalFilesDir(null), DIR_AUDIO);
        file.mkdirs();
        return file;
    }

}
