/*
 * When the preview video ends, puts the play icon back on the play button and sets playbackReset.
 * The next tap on the button then shows the pause icon again.
 */
package app.convert;

import android.media.MediaPlayer;

import convert.video.videotomp3.R;
import convert.video.videotomp3.VideoToAudio_VideoConvert;

/* Playback Listeners */
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final VideoToAudio_VideoConvert convertActivity;

    public PlaybackCompletionListener(final VideoToAudio_VideoConvert convertActivity) {
        this.convertActivity = convertActivity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        convertActivity.playButton.setBackgroundResource(R.drawable.play);
        convertActivity.playbackReset = true;
    }
}
