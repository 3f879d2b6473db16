/*
 * Once the preview video is prepared, it hooks the slice seek bar so that moving either bound
 * updates the activity's start and end values and the two time labels. It sizes the bar to the
 * video's length in milliseconds with the whole range selected. It also installs the play button
 * handler, which either pauses playback or restarts it from the left bound and starts the
 * activity's PlaybackHandler loop.
 */
package app.convert;

import android.media.MediaPlayer;
import android.view.View;

import convert.video.videotomp3.R;
import convert.video.videotomp3.VideoToAudio_VideoConvert;
import convert.video.videotomp3.custom.VideoToAudio_VideoSliceSeekBar;

public class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    public final VideoToAudio_VideoConvert convertActivity;

    public PlaybackPreparedListener(final VideoToAudio_VideoConvert convertActivity) {
        this.convertActivity = convertActivity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        convertActivity.sliceSeekBar.setSeekBarChangeListener(new VideoToAudio_VideoSliceSeekBar.SeekBarChangeListener() {
            @Override
            public void seekBarValueChanged(int leftProgress, int rightProgress) {
                // The bounds in ms become the conversion's start and end, and the two labels.
                convertActivity.startOffsetMs = leftProgress;
                // durationMs receives the right bound's position, not the length between the
                // bounds. For example, bounds 2000 and 5000 give startOffsetMs 2000 and durationMs
                // 5000.
                convertActivity.durationMs = rightProgress;
                convertActivity.leftPointerView.setText(VideoToAudio_VideoConvert.formatTime(leftProgress));
                convertActivity.rightPointerView.setText(VideoToAudio_VideoConvert.formatTime(rightProgress));
            }
        });
        // getDuration() is in milliseconds. The same value sets the duration text and the seek bar
        // maximum.
        convertActivity.durationText = VideoToAudio_VideoConvert.formatTime(mp.getDuration());
        convertActivity.sliceSeekBar.setMaxValue(mp.getDuration());
        convertActivity.sliceSeekBar.setLeftProgress(0);
        convertActivity.sliceSeekBar.setRightProgress(mp.getDuration());
        // Moves the preview to 100 ms into the video.
        convertActivity.videoView.seekTo(100);
        convertActivity.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon flips on playbackReset alone, independent of whether the video is
                // playing. The completion listener sets the flag back to true.
                if (convertActivity.playbackReset) {
                    convertActivity.playButton.setBackgroundResource(R.drawable.pause);
                    convertActivity.playbackReset = false;
                } else {
                    convertActivity.playButton.setBackgroundResource(R.drawable.play);
                    convertActivity.playbackReset = true;
                }
                // Pause playback, or restart it from the left bound of the slice
                if (convertActivity.videoView.isPlaying()) {
                    convertActivity.videoView.pause();
                    convertActivity.sliceSeekBar.setSliceBlocked(false);
                    VideoToAudio_VideoSliceSeekBar seekBar = convertActivity.sliceSeekBar;
                    seekBar.playing = false;
                    seekBar.invalidate();
                } else {
                    convertActivity.videoView.seekTo(convertActivity.sliceSeekBar.getLeftProgress());
                    convertActivity.videoView.start();
                    VideoToAudio_VideoSliceSeekBar seekBar = convertActivity.sliceSeekBar;
                    int leftProgress = seekBar.getLeftProgress();
                    seekBar.playing = true;
                    // The left bound in ms is converted to a bar position, so the playback marker
                    // starts drawing from the slice start.
                    seekBar.progressPosition = seekBar.progressToPosition(leftProgress);
                    seekBar.invalidate();
                    VideoToAudio_VideoConvert.PlaybackHandler handler = convertActivity.playbackHandler;
                    // The running flag stops a second message loop from being queued while one is
                    // already active. It is set before the message is sent.
                    if (!handler.running) {
                        handler.running = true;
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        });
    }
}
