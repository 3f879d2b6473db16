/*
 * Stand-in for FFmpegAndroid's "ffmpeg not supported here" exception, thrown by
 * FFmpeg.loadBinary.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
