/*
 * Part of the media store stand-in: reads a media file's duration with the machine's ffprobe
 * (Debian's /usr/bin/ffprobe), as the phone's media scanner would.
 */
package phone;

import java.io.File;
import java.io.IOException;

public final class Ffprobe {
    private Ffprobe() {
    }

    /** The duration in ms, or 0 where ffprobe cannot read the file. */
    public static int durationMs(File file) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", file.getPath()).start();
            String output = new String(process.getInputStream().readAllBytes()).trim();
            return process.waitFor() == 0 ? (int) Math.round(Double.parseDouble(output) * 1000) : 0;
        } catch (IOException | InterruptedException | NumberFormatException e) {
            return 0;
        }
    }
}
