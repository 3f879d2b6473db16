/*
 * The start: Robolectric plays the phone (it is not one of the tests). It registers the media
 * store stand-in, copies the albums of the folder given as -Dvideos (one sub-folder an album) into
 * external storage under DCIM/, starts VideoToAudio_MainActivity, prints what the screen shows
 * and saves it as a PNG. -Dtap="label,label,..." taps, in turn, the view showing that text (a
 * button, a list row or a dialog's button) or "#N", the Nth cell of a list or grid, printing and
 * saving each screen that follows.
 */
package phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import convert.video.videotomp3.VideoToAudio_MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private Activity screen;
    private int shots = 0;

    @Test
    public void start() throws Exception {
        Phone.install();
        String videos = System.getProperty("videos", "");
        if (!videos.isEmpty()) {
            copyAlbums(new File(videos));
        }
        show(Robolectric.buildActivity(VideoToAudio_MainActivity.class).setup().get());
        for (String label : System.getProperty("tap", "").split(",")) {
            if (!label.isBlank()) {
                tap(label.trim());
            }
        }
    }

    private static void copyAlbums(File folder) throws IOException {
        File[] albums = folder.listFiles(File::isDirectory);
        if (albums == null) {
            throw new IOException("no folder " + folder);
        }
        for (File album : albums) {
            File target = new File(Environment.getExternalStorageDirectory(), "DCIM/" + album.getName());
            target.mkdirs();
            for (File video : album.listFiles(File::isFile)) {
                Files.copy(video.toPath(), new File(target, video.getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    private void tap(String label) throws Exception {
        System.out.println("\n> tap " + label);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View target = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), label) : null;
        if (target == null) {
            target = find(screen.getWindow().getDecorView(), label);
        }
        if (target == null) {
            throw new IllegalArgumentException("nothing on the screen shows " + label);
        }
        View row = target;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView && !row.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            (row.getParent() instanceof AdapterView ? row : target).performClick();
        }
        settle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            show(Robolectric.buildActivity(type, next).setup().get());
        } else {
            show(screen);
        }
    }

    /** The view showing this text, or for "#N" the Nth cell of the first list or grid. */
    private static View find(View root, String label) {
        for (View view : views(root, View.class)) {
            if (label.startsWith("#") && view instanceof AdapterView) {
                return ((AdapterView<?>) view).getChildAt(Integer.parseInt(label.substring(1)) - 1);
            }
            if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        return null;
    }

    /** Lets the main looper and any background work (a conversion) run until the screen is still. */
    private void settle() throws InterruptedException {
        String last = null;
        for (int still = 0, i = 0; still < 10 && i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            String now = text(screen.getWindow().getDecorView()) + dialogText();
            still = now.equals(last) ? still + 1 : 0;
            last = now;
        }
    }

    private void show(Activity activity) throws Exception {
        screen = activity;
        for (VideoView video : views(activity.getWindow().getDecorView(), VideoView.class)) {
            Phone.prepare(video);
        }
        settle();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.print(text(activity.getWindow().getDecorView()));
        System.out.print(dialogText());
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/start") + (shots++ == 0 ? "" : "-" + shots) + ".png");
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + png.getAbsolutePath() + ")");
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? "-- dialog --\n" + text(dialog.getWindow().getDecorView()) : "";
    }

    /** Each shown text on its own line; lists and grids say how many rows they hold. */
    private static String text(View root) {
        StringBuilder out = new StringBuilder();
        for (View view : views(root, View.class)) {
            if (!view.isShown()) {
                continue;
            }
            if (view instanceof AdapterView) {
                out.append("[").append(((AdapterView<?>) view).getCount()).append(" rows]\n");
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
        }
        return out.toString();
    }

    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
