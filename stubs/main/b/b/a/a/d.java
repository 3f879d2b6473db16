/*
 * Stand-in for the ffmpeg wrapper for Android (package b.b.a.a), written from its callers.
 * The published wrapper runs an ffmpeg binary built for Android, which no Linux JVM can start;
 * this one runs the machine's ffmpeg (Debian's /usr/bin/ffmpeg, or the system property
 * "ffmpeg.path") with the arguments it is given, off the main thread, and reports on the main
 * thread.
 */
package b.b.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class d {
    public static d e;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public d(Context context) {
    }

    private static String binary() {
        return System.getProperty("ffmpeg.path", "/usr/bin/ffmpeg");
    }

    /** Readies ffmpeg: throws where none can start here, calls handler.c() where it fails. */
    public void a(g handler) throws b.b.a.a.k.a_2 {
        File binary = new File(binary());
        if (!binary.canExecute()) {
            throw new b.b.a.a.k.a_2("no ffmpeg at " + binary);
        }
        try {
            Process process = new ProcessBuilder(binary.getPath(), "-version").redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) {
                handler.c();
            }
        } catch (IOException e) {
            throw new b.b.a.a.k.a_2(e.toString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            handler.c();
        }
    }

    /** Runs ffmpeg with exactly these arguments. */
    public void a(final String[] args, final c_2 handler) {
        mainHandler.post(handler::b);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean success = false;
            try {
                List<String> command = new ArrayList<>();
                command.add(binary());
                command.addAll(Arrays.asList(args));
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = reader.readLine()) != null; ) {
                        output.append(line).append('\n');
                        final String progress = line;
                        mainHandler.post(() -> handler.b(progress));
                    }
                }
                success = process.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                output.append(e).append('\n');
            }
            final String result = output.toString();
            final boolean succeeded = success;
            mainHandler.post(() -> {
                if (succeeded) {
                    handler.c(result);
                } else {
                    handler.a(result);
                }
                handler.a();
            });
        }, "ffmpeg").start();
    }
}
