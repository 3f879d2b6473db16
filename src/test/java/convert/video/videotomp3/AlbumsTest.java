/*
 * Robolectric tests of the album list and album grid, run against videos that Media renders with
 * the host's ffmpeg. setUp writes three one-second clips in two folders with fixed modification
 * times: newer in Camera, trip in Trips, older in Camera, so the expected order by time is known.
 * The tests check the list's rows, counts, thumbnail and tap-through, that binding a row closes
 * every cursor the media store hands out, and the grid's newest-first order, its skipping of a
 * missing file and the extras it passes to the convert screen.
 */
package convert.video.videotomp3;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.model.MediaItem;
import phone.MediaStoreProvider;
import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {
    private File older, newer, trip;

    @Before
    public void setUp() throws Exception {
        Phone.install();
        // Modification times are in ms; their order (older 1e9 < trip 2e9 < newer 3e9) is what the
        // sorting assertions depend on.
        older = Media.video("DCIM/Camera/older.mp4", 1, 1_000_000_000L);
        newer = Media.video("DCIM/Camera/newer.mp4", 1, 3_000_000_000L);
        trip = Media.video("DCIM/Trips/trip.mp4", 1, 2_000_000_000L);
    }

    @Test
    public void albumsAreListedNewestFirstWithTheirCountAndNewestThumbnail() {
        VideoToAudio_VideoAlbumList albums = Robolectric.buildActivity(VideoToAudio_VideoAlbumList.class).setup().get();
        ListView list = albums.findViewById(R.id.albumListId);
        // Runs the tasks queued on the main looper during setup so the rows exist before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // Camera comes first because its newest clip (3e9) is newer than Trips' only clip (2e9),
        // and it counts two clips.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Camera", ((TextView) list.getChildAt(0).findViewById(R.id.bucketName)).getText().toString());
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.bucketContentId)).getText().toString());
        assertEquals("Trips", ((TextView) list.getChildAt(1).findViewById(R.id.bucketName)).getText().toString());
        assertEquals("1", ((TextView) list.getChildAt(1).findViewById(R.id.bucketContentId)).getText().toString());
        String loading = ImageLoader.getInstance().getLoadingUriForView((ImageView) list.getChildAt(0).findViewById(R.id.thumbVideo));
        // The ImageLoader's pending URI for the first row's thumbnail must start with the video
        // collection URI and a fixed id prefix.
        assertTrue(loading, loading.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/3_"));

        // Tapping the second row must open the album grid with that row's bucket name as the
        // "bucketName" extra.
        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(albums).getNextStartedActivity();
        assertEquals(VideoToAudio_AlbumContentList.class.getName(), next.getComponent().getClassName());
        assertEquals("Trips", next.getStringExtra("bucketName"));
    }

    /** The media store stand-in, keeping each cursor that it hands out. */
    public static class KeptCursors extends MediaStoreProvider {
        /**
         * Every cursor ever returned, so the test can check afterwards that each was closed.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void rowsCloseTheirCursorsAndAnAlbumEmptiedMeanwhileShowsNoVideos() {
        // "media" is MediaStore's authority, so registering KeptCursors under it routes the
        // activity's media queries through this provider.
        KeptCursors mediaStore = Robolectric.setupContentProvider(KeptCursors.class, "media");
        VideoToAudio_VideoAlbumList albums = Robolectric.buildActivity(VideoToAudio_VideoAlbumList.class).setup().get();
        ListView list = albums.findViewById(R.id.albumListId);
        shadowOf(Looper.getMainLooper()).idle();

        // The clip is deleted after the list has loaded. Building row 1 afresh must then show a
        // count of 0, so the row's count comes from a query made when the row is bound.
        assertTrue(trip.delete());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("0", ((TextView) row.findViewById(R.id.bucketContentId)).getText().toString());
        // This also covers the cursors opened while binding rows, not just the list's own query.
        for (Cursor cursor : mediaStore.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void anAlbumListsItsVideosThatExistAndATapOpensTheConvertScreen() throws Exception {
        // A dangling link inside Camera: its path exists in the folder but File.exists() is false,
        // and the grid must not list it.
        Files.createSymbolicLink(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/gone.mp4").toPath(),
                new File("/nonexistent/gone.mp4").toPath());
        Intent intent = new Intent().putExtra("bucketName", "Camera");
        VideoToAudio_AlbumContentList album = Robolectric.buildActivity(VideoToAudio_AlbumContentList.class, intent).setup().get();
        GridView grid = album.findViewById(R.id.gridView1);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the two real clips, newest first.
        assertEquals(2, grid.getAdapter().getCount());
        MediaItem first = (MediaItem) grid.getAdapter().getItem(0);
        assertEquals(newer.getPath(), first.path);
        assertEquals(older.getPath(), ((MediaItem) grid.getAdapter().getItem(1)).path);

        // The convert screen gets the clip's content URI as "path", its file path as
        // "original_path" and its file name as "name".
        grid.getChildAt(0).performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(VideoToAudio_VideoConvert.class.getName(), next.getComponent().getClassName());
        assertEquals(first.uri, next.getStringExtra("path"));
        assertTrue(first.uri.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/"));
        assertEquals(newer.getPath(), next.getStringExtra("original_path"));
        assertEquals("newer.mp4", next.getStringExtra("name"));
    }
}
