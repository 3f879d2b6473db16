/*
 * Stand-in for FFmpegAndroid (com.writingminds:FFmpegAndroid), written from its callers.
 * The published package runs an ffmpeg binary built for Android, which no Linux JVM can start;
 * this one runs the machine's ffmpeg (Debian's /usr/bin/ffmpeg, or the system property
 * "ffmpeg.path") with the arguments it is given, off the main thread, and reports on the main
 * thread. The callers reach the instance and the constructor directly.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    public static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FFmpeg(Context context) {
    }

    private static String binary() {
        return System.getProperty("ffmpeg.path", "/usr/bin/ffmpeg");
    }

    /** Readies ffmpeg: throws where none can start here, calls handler.onFailure() where it fails. */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        File binary = new File(binary());
        if (!binary.canExecute()) {
            throw new FFmpegNotSupportedException("no ffmpeg at " + binary);
        }
        try {
            Process process = new ProcessBuilder(binary.getPath(), "-version").redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) {
                handler.onFailure();
            }
        } catch (IOException e) {
            throw new FFmpegNotSupportedException(e.toString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            handler.onFailure();
        }
    }

    /** Runs ffmpeg with exactly these arguments. */
    public void execute(final String[] args, final ExecuteBinaryResponseHandler handler) {
        mainHandler.post(handler::onStart);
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
                        mainHandler.post(() -> handler.onProgress(progress));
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
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            });
        }, "ffmpeg").start();
    }
}
