/*
 * Checks that the start screen's two buttons open the album list and the converted-files list, in
 * that order.
 */
package convert.video.videotomp3;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Before
    public void setUp() {
        Phone.install();
    }

    @Test
    public void theTwoEntriesOpenTheAlbumsAndTheConvertedFiles() {
        Activity main = Robolectric.buildActivity(VideoToAudio_MainActivity.class).setup().get();
        // The content frame's first child is the layout passed to setContentView; its children are
        // the buttons in the order they were added.
        ViewGroup entries = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);

        // Each click must start exactly the activity its button names, read back in order.
        entries.getChildAt(0).performClick();
        assertEquals(VideoToAudio_VideoAlbumList.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        entries.getChildAt(1).performClick();
        assertEquals(VideoToAudio_Mp3List.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
