/*
 * Writes test media under external storage by running the host's ffmpeg on lavfi sources, then
 * sets each file's modification time so tests can rely on its date order. make builds the command
 * "ffmpeg -v error -y <args> <output>" and throws IOException when ffmpeg exits non-zero.
 */
package convert.video.videotomp3;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/** Makes small media files under external storage with ffmpeg. */
final class Media {
    private Media() {
    }

    /** A video with sound of the given seconds at external/relativePath, last modified at the given ms. */
    static File video(String relativePath, int seconds, long modified) throws IOException, InterruptedException {
        // A 64x48 test pattern at 5 fps with a sine tone; -shortest ends the file at the shorter
        // stream.
        return make(relativePath, modified, "-f", "lavfi", "-i", "testsrc=d=" + seconds + ":s=64x48:r=5",
                "-f", "lavfi", "-i", "sine=d=" + seconds, "-c:v", "mpeg4", "-c:a", "aac", "-shortest");
    }

    /** An mp3 of the given seconds. */
    static File audio(String relativePath, int seconds, long modified) throws IOException, InterruptedException {
        return make(relativePath, modified, "-f", "lavfi", "-i", "sine=d=" + seconds, "-c:a", "libmp3lame");
    }

    private static File make(String relativePath, long modified, String... args) throws IOException, InterruptedException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        // Four fixed leading entries, the given args, and the output path last: args.length + 5
        // slots.
        String[] command = new String[args.length + 5];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        // -y overwrites an existing file so a rerun doesn't stop at ffmpeg's prompt.
        command[3] = "-y";
        System.arraycopy(args, 0, command, 4, args.length);
        command[command.length - 1] = file.getPath();
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IOException("ffmpeg failed for " + file);
        }
        // Set only after ffmpeg has finished writing, since writing would move the time again; the
        // boolean result is ignored.
        file.setLastModified(modified);
        return file;
    }
}
