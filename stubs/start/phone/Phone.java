/*
 * Stand-in for the phone under Robolectric, shared by the start and the tests: it mounts external
 * storage, registers the media store stand-in, lets MediaPlayer know each file's real duration
 * (read with ffprobe) and prepares a VideoView's video as the phone's player would.
 */
package phone;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

public final class Phone {
    private Phone() {
    }

    public static void install() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            int duration = Ffprobe.durationMs(file(path(source)));
            return duration > 0 ? new ShadowMediaPlayer.MediaInfo(duration, 0) : null;
        });
    }

    private static String path(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A path, or a media store uri resolved to its file. */
    public static File file(String source) {
        if (!source.startsWith("content:")) {
            return new File(source);
        }
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse(source), new String[]{"_data"}, null, null, null)) {
            return new File(cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "");
        }
    }

    /** Prepares the VideoView's video and hands the player to its prepared listener. */
    public static MediaPlayer prepare(VideoView videoView) throws IOException {
        MediaPlayer player = new MediaPlayer();
        String source = shadowOf(videoView).getVideoURIString();
        player.setDataSource(file(source != null ? source : shadowOf(videoView).getVideoPath()).getPath());
        player.prepare();
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        return player;
    }
}
