/*
 * Robolectric tests of the converted-files list and the audio player. setUp makes Video_1 (3 s,
 * older) and Video_2 (2 s, newer) in "Video To MP3", plus an mp3 in Music that the list must leave
 * out. The player exposes its views and mediaPlayer as statics, which the tests drive directly.
 * The list and the player share SharedState.items, addressed by the "position1" extra, so the list
 * must be opened before a player started by position.
 */
package convert.video.videotomp3;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import app.state.SharedState;
import phone.Phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConvertedFilesTest {
    private File first, second;

    @Before
    public void setUp() throws Exception {
        Phone.install();
        first = Media.audio("Video To MP3/Video_1.mp3", 3, 1_000_000_000L);
        second = Media.audio("Video To MP3/Video_2.mp3", 2, 2_000_000_000L);
        Media.audio("Music/other.mp3", 1, 3_000_000_000L);
    }

    /**
     * getChildAt only reaches rows that have been laid out, which holds for these short lists.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private VideoToAudio_Mp3List openList() {
        VideoToAudio_Mp3List screen = Robolectric.buildActivity(VideoToAudio_Mp3List.class).setup().get();
        // Drains the main looper so the list has loaded before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static VideoToAudio_AudioPlayer openPlayer(Intent intent) {
        return Robolectric.buildActivity(VideoToAudio_AudioPlayer.class, intent).setup().get();
    }

    /**
     * Counts the rows behind a URI through the app's resolver; try-with-resources closes the
     * cursor.
     */
    private static int count(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void theListShowsTheConvertedFilesNewestFirstAndOpensThePlayer() {
        VideoToAudio_Mp3List screen = openList();
        ListView list = screen.findViewById(R.id.listview);

        // Newest first, and the file in Music is excluded.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Video_2.mp3", text(list, 0, R.id.tv_movie));
        assertEquals("Video_1.mp3", text(list, 1, R.id.tv_movie));
        // Size is bytes / 1048576 shown with two decimals; e.g. a 52,000-byte file shows "0.05
        // MB".
        assertEquals(String.format("Size - %.2f MB", first.length() / 1048576f), text(list, 1, R.id.size1));
        assertEquals("Time - 00:03", text(list, 1, R.id.time1));

        list.getChildAt(1).performClick();
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoToAudio_AudioPlayer.class.getName(), player.getComponent().getClassName());
        // The player gets only an index, and the entry at that index in SharedState.items must be
        // the tapped file.
        assertEquals(first.getPath(), SharedState.items.get(player.getIntExtra("position1", -1)).path);

        // Back must lead to the start screen.
        screen.onBackPressed();
        assertEquals(VideoToAudio_MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRowsRemoveButtonDeletesTheFileAndItsMediaRow() {
        ListView list = openList().findViewById(R.id.listview);

        // Removing the first row (Video_2) deletes the file, drops the row and removes its media
        // row, so 3 audio rows become 2.
        list.getChildAt(0).findViewById(R.id.itemOverFlow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Video_1.mp3", text(list, 0, R.id.tv_movie));
        assertEquals(2, count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void thePlayerPlaysPausesSeeksAndResetsAtTheEnd() {
        VideoToAudio_AudioPlayer player = openPlayer(new Intent().putExtra("mp3File", first.getPath()));
        // The total time label is filled as soon as the player opens, before anything plays.
        assertEquals("00:03", VideoToAudio_AudioPlayer.totalDurationLabel.getText().toString());

        VideoToAudio_AudioPlayer.playButton.performClick();
        assertTrue(VideoToAudio_AudioPlayer.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(VideoToAudio_AudioPlayer.playButton.getBackground()).getCreatedFromResId());
        // After 1.1 s of looper time the elapsed label reads 00:01 and the bar reads 33 of 100, a
        // third of the way through the 3 s file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("00:01", VideoToAudio_AudioPlayer.currentDurationLabel.getText().toString());
        assertEquals(33, VideoToAudio_AudioPlayer.progressBar.getProgress());

        // Moving the bar to 70 and ending the touch must seek; the expected position is 2000 ms.
        VideoToAudio_AudioPlayer.progressBar.setProgress(70);
        player.onStopTrackingTouch(VideoToAudio_AudioPlayer.progressBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, VideoToAudio_AudioPlayer.mediaPlayer.getCurrentPosition());

        // A second tap pauses and restores the play icon.
        VideoToAudio_AudioPlayer.playButton.performClick();
        assertFalse(VideoToAudio_AudioPlayer.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, shadowOf(VideoToAudio_AudioPlayer.playButton.getBackground()).getCreatedFromResId());

        VideoToAudio_AudioPlayer.playButton.performClick();
        // Resuming from 2000 ms, 1.5 s of looper time passes the end at 3000. The player must then
        // stop and reset the labels, bar and icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(VideoToAudio_AudioPlayer.mediaPlayer.isPlaying());
        assertEquals("00:00", VideoToAudio_AudioPlayer.currentDurationLabel.getText().toString());
        assertEquals(0, VideoToAudio_AudioPlayer.progressBar.getProgress());
        assertEquals(R.drawable.play, shadowOf(VideoToAudio_AudioPlayer.playButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void thePlayerStillPlaysAfterLowMemory() {
        VideoToAudio_AudioPlayer player = openPlayer(new Intent().putExtra("mp3File", first.getPath()));
        // As on a phone, a released player refuses every call.
        shadowOf(VideoToAudio_AudioPlayer.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // With invalid calls set to assert, play working after onLowMemory shows the player is
        // still usable.
        player.onLowMemory();

        VideoToAudio_AudioPlayer.playButton.performClick();
        assertTrue(VideoToAudio_AudioPlayer.mediaPlayer.isPlaying());
    }

    @Test
    public void shareOffersTheFileThroughTheFileProvider() throws Exception {
        VideoToAudio_AudioPlayer player = openPlayer(new Intent().putExtra("mp3File", first.getPath()));

        // Share must open a chooser whose stream is a content URI from the app's file provider,
        // and reading it must give the file's bytes.
        VideoToAudio_AudioPlayer.shareButton.performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("convert.video.videotomp3.provider", stream.getAuthority());
        try (InputStream in = player.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(first.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void deleteRemovesTheFileAndReturnsToTheListWithoutIt() {
        openList();
        // openList fills SharedState.items first, so position 0 is the newest file, Video_2.
        VideoToAudio_AudioPlayer player = openPlayer(new Intent().putExtra("position1", 0));

        // The file is deleted at once, and a progress dialog shows until the looper has advanced 2
        // s, after which the list screen is started.
        VideoToAudio_AudioPlayer.deleteButton.performClick();
        assertFalse(second.exists());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoToAudio_Mp3List.class.getName(), next.getComponent().getClassName());

        // A freshly opened list must show only Video_1.
        ListView list = openList().findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Video_1.mp3", text(list, 0, R.id.tv_movie));
    }

    @Test
    public void aFileThatCannotBePreparedLeavesThePlayerOpenWithNoTotalTime() throws Exception {
        File broken = new File(first.getParentFile(), "broken.mp3");
        // Text under an .mp3 name: the player must stay open and leave the total time blank.
        Files.writeString(broken.toPath(), "not audio");

        VideoToAudio_AudioPlayer player = openPlayer(new Intent().putExtra("mp3File", broken.getPath()));
        assertFalse(player.isFinishing());
        assertEquals("", VideoToAudio_AudioPlayer.totalDurationLabel.getText().toString());
    }
}
