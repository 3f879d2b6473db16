/*
 * Robolectric tests of the convert screen on a four-second clip made in setUp. open() starts
 * VideoToAudio_VideoConvert with the extras the album grid sends, then passes its VideoView to
 * Phone.prepare. The tests cover dragging the slice handles and the labels that follow, playback
 * stopping at the right bound, extracting the slice's audio with the host's ffmpeg, a recreated
 * screen keeping its clip, and the dialog shown when ffmpeg can't start. tearDown clears
 * ffmpeg.path so a test that points it at a missing binary can't affect the others.
 */
package convert.video.videotomp3;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import convert.video.videotomp3.custom.VideoToAudio_VideoSliceSeekBar;
import phone.Ffprobe;
import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    private File video;

    @Before
    public void setUp() throws Exception {
        Phone.install();
        video = Media.video("DCIM/Camera/clip.mp4", 4, 1_000_000_000L);
    }

    @After
    public void tearDown() {
        System.clearProperty("ffmpeg.path");
    }

    private Intent intent() {
        // The same three extras the album grid puts in its intent: content URI, file path and file
        // name.
        return new Intent().putExtra("path", MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1").putExtra("original_path", video.getPath())
                .putExtra("name", video.getName());
    }

    private VideoToAudio_VideoConvert open() throws Exception {
        VideoToAudio_VideoConvert convert = Robolectric.buildActivity(VideoToAudio_VideoConvert.class, intent()).setup().get();
        Phone.prepare((VideoView) convert.findViewById(R.id.videoView1));
        return convert;
    }

    /**
     * Down at the handle's x, then a single move and an up at the target. The bar grabs the nearer
     * handle on down and uses only x, so the y of 10 is arbitrary.
     */
    private static void drag(VideoToAudio_VideoSliceSeekBar bar, int fromMs, int toMs) {
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.timeToPosition(fromMs), 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, bar.timeToPosition(toMs), 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.timeToPosition(toMs), 10, 0));
    }

    @Test
    public void theSliceBarSetsTheRangeAndPlaybackStopsAtItsRightBound() throws Exception {
        VideoToAudio_VideoConvert convert = open();
        assertEquals("00:00", convert.leftPointerView.getText().toString());
        assertEquals("00:04", convert.rightPointerView.getText().toString());

        // The first drag starts on the left handle at 0 and the second on the right handle at the
        // clip's end. The 50 ms tolerance absorbs pixel rounding in positionToProgress, where each
        // pixel stands for maxValue/length ms.
        drag(convert.sliceSeekBar, 0, 1000);
        drag(convert.sliceSeekBar, 4000, 3000);
        assertEquals(1000, convert.startOffsetMs, 50);
        // durationMs holds the right bound (3000), not the slice length (2000), and the right
        // label shows it.
        assertEquals(3000, convert.durationMs, 50);
        assertEquals(VideoToAudio_VideoConvert.formatTime(convert.startOffsetMs), convert.leftPointerView.getText().toString());
        assertEquals(VideoToAudio_VideoConvert.formatTime(convert.durationMs), convert.rightPointerView.getText().toString());

        convert.playButton.performClick();
        assertTrue(convert.videoView.isPlaying());
        // Play must start at the slice's left bound.
        assertEquals(convert.sliceSeekBar.getLeftProgress(), convert.videoView.getCurrentPosition());
        // 200 ms of looper time while still inside the slice must not stop playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(convert.videoView.isPlaying());

        // Jumping 10 ms past the right bound must stop playback within the next 200 ms and switch
        // the button back to the play icon.
        convert.videoView.seekTo(convert.sliceSeekBar.getRightProgress() + 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(convert.videoView.isPlaying());
        assertEquals(R.drawable.play, shadowOf(convert.playButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void convertExtractsTheSlicesAudioAndOkOpensThePlayer() throws Exception {
        // The album grid is opened first so the test can check that confirming the result also
        // finishes it.
        VideoToAudio_AlbumContentList album = Robolectric.buildActivity(VideoToAudio_AlbumContentList.class,
                new Intent().putExtra("bucketName", "Camera")).setup().get();
        VideoToAudio_VideoConvert convert = open();
        convert.sliceSeekBar.setLeftProgress(1000);
        convert.sliceSeekBar.setRightProgress(3000);

        convert.convertButton.performClick();
        Dialog dialog = null;
        // The conversion's result is posted to the main looper from another thread. The loop
        // sleeps 50 ms and drains the looper up to 200 times, about 10 s, until an AlertDialog
        // appears.
        for (int i = 0; i < 200 && !(dialog instanceof AlertDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog instanceof AlertDialog);

        // The mp3 must appear in a folder named after app_name at the root of external storage,
        // named "Video_" plus digits.
        File mp3 = new File(Environment.getExternalStorageDirectory(),
                convert.getString(R.string.app_name) + "/" + convert.outputFileName + ".mp3");
        assertTrue(convert.outputFileName.matches("Video_\\d+"));
        assertTrue(mp3.exists());
        // The slice runs from 1000 to 3000 ms, so the audio must last about 2000 ms, give or take
        // 300.
        assertEquals(2000, Ffprobe.durationMs(mp3), 300);
        // The file at outputPath must be gone once the result dialog is showing.
        assertFalse(new File(convert.outputPath).exists());

        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent player = shadowOf(convert).getNextStartedActivity();
        assertEquals(VideoToAudio_AudioPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(mp3.getPath(), player.getStringExtra("mp3File"));
        // OK must close both the convert screen and the album grid opened earlier.
        assertTrue(convert.isFinishing());
        assertTrue(album.isFinishing());
    }

    @Test
    public void aRotatedConvertScreenKeepsItsVideo() throws Exception {
        // recreate() destroys and rebuilds the activity as a rotation would; the name label and
        // originalPath must come through.
        VideoToAudio_VideoConvert convert = Robolectric.buildActivity(VideoToAudio_VideoConvert.class, intent()).setup().recreate().get();

        assertEquals(video.getName(), convert.songNameView.getText().toString());
        assertEquals(video.getPath(), convert.originalPath);
    }

    @Test
    public void whereFfmpegCannotStartTheUnsupportedDialogClosesTheScreen() throws Exception {
        // FFmpeg.binary() reads this property, and loadBinary throws FFmpegNotSupportedException
        // when no executable file is there.
        System.setProperty("ffmpeg.path", "/nonexistent/ffmpeg");
        VideoToAudio_VideoConvert convert = open();

        // A ProgressDialog may be showing as well, so the first dialog of any other kind is taken.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(shown -> !(shown instanceof ProgressDialog)).findFirst().get();
        assertEquals(convert.getString(R.string.device_not_supported_message),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(convert.isFinishing());
    }
}
