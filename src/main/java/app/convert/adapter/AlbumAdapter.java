/*
 * Backs the list of video folders. Each row shows a bucket name, the number of videos MediaStore
 * holds under that display name, and a thumbnail of the newest of those videos. The thumbnail is
 * loaded through the album screen's shared ImageLoader. Two MediaStore queries run each time a row
 * is bound, and rows are recycled through the AlbumViewHolder stored in the view's tag.
 */
package app.convert.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import convert.video.videotomp3.R;
import convert.video.videotomp3.VideoToAudio_VideoAlbumList;

import java.util.ArrayList;

public class AlbumAdapter extends ArrayAdapter<String> {
    /**
     * This is static and overwritten by each new adapter; the queries below use its content
     * resolver.
     */
    public static Context albumContext;
    /**
     * The constructor replaces this with the list it was given, so the ArrayAdapter and this field
     * share one list.
     */
    public ArrayList<String> bucketNames = new ArrayList();

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int count;
        Cursor cursor;
        AlbumViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (view == null) {
            holder = new AlbumViewHolder();
            view = inflater.inflate(R.layout.videotoaudio_row_album, viewGroup, false);
            holder.thumbView = (ImageView) view.findViewById(R.id.thumbVideo);
            holder.nameView = (TextView) view.findViewById(R.id.bucketName);
            holder.countView = (TextView) view.findViewById(R.id.bucketContentId);
            view.setTag(holder);
        } else {
            holder = (AlbumViewHolder) view.getTag();
        }

        // String concatenation turns a null entry into the text "null", which is then queried
        // literally.
        String bucketName = "" + bucketNames.get(i);
        try {
            // If the query throws, including a null cursor failing at getCount, the count falls
            // back to 0 through the catch below.
            cursor = albumContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?",
                    new String[]{bucketName}, "datetaken DESC");
            if (cursor.getCount() > 0) {
                count = cursor.getCount();
                cursor.close();
            } else {
                cursor.close();
                count = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        }

        holder.countView.setText("" + count);
        holder.nameView.setText("" + bucketNames.get(i));

        // Even rows use divider_1 and odd rows use divider_2.
        view.setBackgroundResource(i % 2 == 0 ? R.drawable.divider_1 : R.drawable.divider_2);
        // These options are rebuilt on every bind. An empty uri shows the transparent colour,
        // images are cached in memory and on disk, and each load waits 100 ms.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageForEmptyUri(R.color.trans);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        optionsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
        optionsBuilder.delayBeforeLoading(100);
        optionsBuilder.displayer(new SimpleBitmapDisplayer());
        DisplayImageOptions options = optionsBuilder.build();

        ImageLoader imageLoader = VideoToAudio_VideoAlbumList.imageLoader;
        String[] paramArgs = new String[]{bucketName};
        // Only _id is fetched, sorted by datetaken with the newest first, so the first row is the
        // latest video. Its id is appended to the video content URI; for example, id 42 gives
        // ".../video/media/42".
        Cursor thumbnailCursor = MediaStore.Images.Media.query(albumContext.getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?", paramArgs, "datetaken desc");
        int thumbnailIndex = thumbnailCursor.getColumnIndex("_id");
        Uri videoUri = thumbnailCursor.moveToFirst() ? Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, thumbnailCursor.getString(thumbnailIndex)) : null;
        thumbnailCursor.close();

        // A null uri shows the empty-uri image.
        imageLoader.displayImage(videoUri == null ? null : videoUri.toString(), holder.thumbView, options);

        return view;
    }

    public AlbumAdapter(Context mContext, ArrayList<String> bucketNames) {
        super(mContext, 0, bucketNames);
        // This static field is assigned from an instance, so the most recently built adapter
        // decides which context every adapter queries with.
        this.albumContext = mContext;
        this.bucketNames = bucketNames;
    }

    public class AlbumViewHolder {
        public TextView countView;
        public TextView nameView;
        public ImageView thumbView;
    }
}
