/*
 * Stand-in for FFmpegAndroid's run handler (com.writingminds:FFmpegAndroid), written from its
 * callers: onStart(), onProgress(line) for each line ffmpeg prints, onSuccess(output) or
 * onFailure(output), then onFinish().
 */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String line) {
    }

    public void onSuccess(String output) {
    }

    public void onFailure(String output) {
    }

    public void onFinish() {
    }
}
