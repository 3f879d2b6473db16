/*
 * Lists the device's video folders (media store buckets) by display name and opens a content
 * screen for the folder tapped. onCreate queries the media store once and fills bucketNames from
 * the result. It then sets up the shared image loader with a weak memory cache and fade-in
 * display, and binds AlbumAdapter to the list. The static instance and imageLoader fields are
 * reassigned on every onCreate, so imageLoader is usable only after this screen has been created.
 */
package convert.video.videotomp3;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.convert.adapter.AlbumAdapter;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class VideoToAudio_VideoAlbumList extends AppCompatActivity {
    /**
     * Static reference to the most recently created instance; each onCreate overwrites it.
     */
    public static VideoToAudio_VideoAlbumList instance;
    public ImageView backImage;

    /**
     * Folder names in query order; the row position tapped in the list indexes this same list.
     */
    public ArrayList<String> bucketNames;
    public AlbumAdapter albumAdapter;
    public ListView albumListView;

    public static ImageLoader imageLoader;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.videotoaudio_video_album_list);
        instance = this;
        bucketNames = new ArrayList<>();

        backImage = (ImageView)findViewById(R.id.videoViewBack);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        // Of these columns, only BUCKET_DISPLAY_NAME is read below.
        String[] projection = new String[]{
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN, MediaStore.Images.Media.DATA};

        // The sort MAX(datetaken) DESC puts first the folder whose newest video was taken most
        // recently.
        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Querying the media store; the selection closes the WHERE clause early so rows are grouped per bucket
        Cursor mImageCursor = getContentResolver().query(
                contentUri,
                projection,
                "1) GROUP BY 1,(2",
                null, "MAX(datetaken) DESC");

        // Iterate through the cursor
        // The cursor is null where the media store cannot answer; the list then stays empty.
        if(mImageCursor != null && mImageCursor.moveToFirst()){
            // The column index is looked up once, before the loop, and reused for every row.
            int columnIndex = mImageCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            do{
                // Get the field values
                String bucketName = mImageCursor.getString(columnIndex);
                // Rows are grouped by bucket id and display name, so two folders with the same
                // name give two entries here.
                bucketNames.add(bucketName);
            }while(mImageCursor.moveToNext());
        }
        // The cursor is closed whether or not it had rows.
        if (mImageCursor != null) {
            mImageCursor.close();
        }

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        // A weak-reference cache lets the system reclaim cached bitmaps under memory pressure.
        WeakMemoryCache memoryCache = new WeakMemoryCache();
        configBuilder.memoryCache(memoryCache);

        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory.
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        // Loaded images fade in over 400 ms.
        optionsBuilder.displayer(new FadeInBitmapDisplayer(400));
        configBuilder.defaultDisplayImageOptions(optionsBuilder.build());

        ImageLoaderConfiguration config = configBuilder.build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

        albumListView = (ListView)findViewById(R.id.albumListId);
        // The adapter receives the same list object that was filled above.
        albumAdapter  = new AlbumAdapter(VideoToAudio_VideoAlbumList.this,bucketNames);
        albumListView .setAdapter(albumAdapter);
        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               Intent intent = new Intent(VideoToAudio_VideoAlbumList.this, VideoToAudio_AlbumContentList.class);
               // Both the position and the name are passed; the position is an index into
               // bucketNames.
               intent.putExtra("bucketPosition",position);
               intent.putExtra("bucketName",bucketNames.get(position));
                startActivity(intent);
            }
        });
    }
}
