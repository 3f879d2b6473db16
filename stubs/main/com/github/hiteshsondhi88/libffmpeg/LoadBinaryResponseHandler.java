/*
 * Stand-in for FFmpegAndroid's load handler (com.writingminds:FFmpegAndroid), written from its
 * callers: FFmpeg.loadBinary calls onFailure() when ffmpeg is there but fails to run.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onFailure() {
    }
}
