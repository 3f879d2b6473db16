/*
 * Process-wide static state shared between screens: the audio list screen refills items and
 * records screenLimit and lastVisiblePosition, the player reads and removes items by index, and
 * applyFont sets a bundled asset typeface on a TextView.
 */
package app.state;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.MediaItem;

public class SharedState {
    public static int screenLimit;
    public static int lastVisiblePosition = -1;
    public static ArrayList<MediaItem> items = new ArrayList<>();

    public static void applyFont(Context context, TextView tv) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/AVENIRLTSTD-MEDIUM.OTF");
        tv.setTypeface(tf);
    }
}
