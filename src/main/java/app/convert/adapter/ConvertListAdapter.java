/*
 * Adapter for the list of converted audio files. Each row shows the name, the size in MB and the
 * duration as minutes and seconds, on alternating backgrounds in the shared font. The remove
 * button drops the entry from SharedState.items and the local copy, asks the media scanner about
 * it, and deletes the file and its MediaStore audio row. Tapping a row opens the audio player at
 * that position and finishes the host Activity. The list only shrinks on screen when items is the
 * same list object as SharedState.items, because getCount reads items.
 */
package app.convert.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.MediaItem;
import app.state.SharedState;

import convert.video.videotomp3.R;
import convert.video.videotomp3.VideoToAudio_AudioPlayer;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ConvertListAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<MediaItem> items = null;
    /**
     * A copy of the initial items. Removals delete from it by the same index as from
     * SharedState.items.
     */
    public ArrayList<MediaItem> remainingItems;


    public ConvertListAdapter(Context context,
                              List<MediaItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.remainingItems = new ArrayList();
        remainingItems.addAll(items);
        // There are no observers yet while the constructor runs, so this notify has no visible
        // effect at this point.
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ConvertViewHolder holder;
        if (view == null) {
            holder = new ConvertViewHolder();
            view = inflater.inflate(R.layout.videotoaudio_row_convert, null);
            holder.titleView = (TextView) view
                    .findViewById(R.id.tv_movie);
            holder.sizeView = (TextView) view
                    .findViewById(R.id.size1);
            holder.timeView = (TextView) view
                    .findViewById(R.id.time1);
            holder.removeButton = (ImageButton) view
                    .findViewById(R.id.itemOverFlow);
            holder.itemLayout = (LinearLayout) view
                    .findViewById(R.id.lnr_background);

            // The font is applied only when a row view is first created; recycled views keep it.
            SharedState.applyFont(context,holder.titleView);
            SharedState.applyFont(context,holder.timeView);
            SharedState.applyFont(context,holder.sizeView);

            view.setTag(holder);

        } else {
            holder = (ConvertViewHolder) view.getTag();
        }

        if (position % 2 == 0) {
            holder.itemLayout.setBackgroundResource(R.drawable.divider_1);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.divider_2);
        }

        float sizeBytes = items.get(position).size;
        // Converts bytes to MB and formats with two decimals, so 5,242,880 bytes shows "Size -
        // 5.00 MB".
        float sizeMb = sizeBytes / (1024 * 1024);

        String size = "" + new DecimalFormat("#0.00").format(sizeMb);
        holder.sizeView.setText("Size - " + size + " MB");
        holder.titleView.setText(items.get(position).name);

        long duration = items.get(position).duration;

        // Minutes are not wrapped into hours. For example, 125,000 ms gives "02:05", and 3,700,000
        // ms gives "61:40".
        String timeText = "Time - "
                + String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration)
                        - TimeUnit.MINUTES
                        .toSeconds(TimeUnit.MILLISECONDS
                                .toMinutes(duration)));
        holder.timeView.setText(timeText);

        holder.removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The index captured at bind time is applied to the shared list. Removing by
                // position assumes that list still lines up with the rows shown.
                MediaItem removed = SharedState.items.get(position);
                SharedState.items.remove(position);
                remainingItems.remove(position);
                // The mount broadcast for the whole storage root is sent only on exactly API level
                // 16.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }

                // The scan is requested before the file is deleted below.
                MediaScannerConnection.scanFile(context, new String[]{removed.path}, null, null);
                notifyDataSetChanged();

                String path = removed.path;
                final File file = new File(path);
                // The MediaStore row is deleted only when the file existed. getContentUriForPath
                // chooses the internal or external audio table from the path, and rows are matched
                // on the DATA column.
                if (file.exists()) {
                    file.delete();
                    try {
                        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
                        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
                        // screenLimit drops by 100 only when the content resolver delete returns
                        // without throwing. Any exception is swallowed.
                        SharedState.screenLimit = SharedState.screenLimit - 100;
                    } catch (Exception ignored) {

                    }
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent in = new Intent(context, VideoToAudio_AudioPlayer.class);
                // The row index is passed under "position1". The context is then cast to Activity
                // and finished, so it must be an Activity.
                in.putExtra("position1", position);
                context.startActivity(in);
                ((Activity) context).finish();
            }
        });

        return view;
    }

    public class ConvertViewHolder {

        public LinearLayout itemLayout;
        public TextView titleView;
        public TextView sizeView;
        public TextView timeView;
        public ImageButton removeButton;

    }


}
