/*
 * Grid adapter over a list of MediaItem videos. Each cell is sized from a third of the screen
 * width and shows the item's uri as a thumbnail through the album content screen's ImageLoader.
 * Tapping a cell opens the convert activity with that item's uri, file path and name. The context
 * must be an Activity, because getView casts it to reach the window manager.
 */
package app.convert.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.model.MediaItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import convert.video.videotomp3.R;
import convert.video.videotomp3.VideoToAudio_AlbumContentList;
import convert.video.videotomp3.VideoToAudio_VideoConvert;

import java.util.ArrayList;
import java.util.List;

public class AlbumContentAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<MediaItem> items = null;
    /**
     * Filled with the initial elements at construction, so later changes to items do not appear
     * here.
     */
    public ArrayList<MediaItem> itemsCopy;

    public class AlbumContentViewHolder {
        public ImageView thumbView;
        public RelativeLayout itemLayout;
    }

    public AlbumContentAdapter(Context context,
                         List<MediaItem> imageList) {
        this.context = context;
        this.items = imageList;
        inflater = LayoutInflater.from(context);
        this.itemsCopy = new ArrayList<>();
        itemsCopy.addAll(imageList);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not stable if the list changes.
        return position;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public View getView(final int position, View view, ViewGroup parent) {

        AlbumContentViewHolder holder;
        if (view == null) {
            holder = new AlbumContentViewHolder();
            // Inflated without a parent, so layout params come from the layout root alone and are
            // then resized below.
            view = inflater.inflate(R.layout.videotoaudio_row_all_list, null);
            holder.thumbView = (ImageView) view
                    .findViewById(R.id.img_thumbnail);

            holder.itemLayout = (RelativeLayout) view
                    .findViewById(R.id.rl);

            view.setTag(holder);

        } else {
            holder = (AlbumContentViewHolder) view.getTag();
        }

        // loaddisplayimage of gallary

        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageForEmptyUri(R.color.trans);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        optionsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
        optionsBuilder.delayBeforeLoading(100);
        optionsBuilder.displayer(new SimpleBitmapDisplayer());
        DisplayImageOptions options = optionsBuilder.build();

        // The cast fails with a ClassCastException if the adapter was given a non-Activity
        // context.
        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        int screenWidth = display.getWidth();
        android.view.ViewGroup.LayoutParams params = holder.itemLayout
                .getLayoutParams();
        // A 1080-pixel-wide screen gives cells 356 wide and 360 high. The 4 pixels taken off the
        // width leave room between three columns.
        params.width = (screenWidth / 3) - 4;
        params.height = (screenWidth / 3);
        holder.itemLayout.setLayoutParams(params);

        VideoToAudio_AlbumContentList.imageLoader.displayImage(items.get(position).uri,
                holder.thumbView, options);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // position is fixed when the row is bound. The item is read at that index at click
                // time, so the list must not shrink in between.
                String path = items.get(position).uri;
                String original_path = items.get(position).path;
                String name = items.get(position).name;
                Intent intent = new Intent(context, VideoToAudio_VideoConvert.class);
                Bundle extras = new Bundle();
                // "path" carries the content uri, while "original_path" carries the file path.
                extras.putString("path", path);
                extras.putString("original_path", original_path);
                extras.putString("name", name);
                intent.putExtras(extras);
                // CLEAR_TOP together with NEW_TASK lets the convert activity start from any
                // context and clears activities above an existing instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return view;

    }

}
