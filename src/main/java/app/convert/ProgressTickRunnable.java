/*
 * Starts the activity's PlaybackHandler loop by sending message 0, but only when its running flag
 * is false. The flag is set before sending, so repeated runs do not queue a second loop.
 */
package app.convert;

import convert.video.videotomp3.VideoToAudio_VideoConvert;

public class ProgressTickRunnable implements Runnable {
    public final VideoToAudio_VideoConvert.PlaybackHandler convertProgressHandler;

    public ProgressTickRunnable(final VideoToAudio_VideoConvert.PlaybackHandler convertProgressHandler, final VideoToAudio_VideoConvert convertActivity) {
        this.convertProgressHandler = convertProgressHandler;
    }

    @Override
    public void run() {
        if (!convertProgressHandler.running) {
            convertProgressHandler.running = true;
            convertProgressHandler.sendEmptyMessage(0);
        }
    }
}
