/*
 * Shows a grid of the videos whose stored path contains a folder name passed in the launching
 * intent. onCreate sets up the global thumbnail ImageLoader, then queries the MediaStore video
 * table with a LIKE filter. For each row it builds a content URI from the ID and resolves that URI
 * back to a file path through getRealPath, once for the item and again for an existence check.
 * Only entries whose file exists on disk reach the AlbumContentAdapter backing the grid.
 */
package convert.video.videotomp3;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import app.convert.adapter.AlbumContentAdapter;
import app.model.MediaItem;

import java.io.File;
import java.util.ArrayList;

public class VideoToAudio_AlbumContentList extends AppCompatActivity {

	public AlbumContentAdapter gridAdapter;
	public ArrayList<MediaItem> albumItems=new ArrayList<>();
	public static ImageLoader imageLoader;
	/**
	 * Static reference to the most recently created screen, set in onCreate so other code can
	 * reach the running instance.
	 */
	public static VideoToAudio_AlbumContentList instance;
	public ImageView backButton;
	public Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.videotoaudio_album_content_list);

		instance=this;
		backButton=(ImageView)findViewById(R.id.videoViewBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		// Folder name used as a substring filter on the video path below; a null extra makes the
		// pattern contain the text "null".
		String bucketName=getIntent().getStringExtra("bucketName");
		
		// Configure ImageLoader to Load thumbnails of images
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
		// Weakly referenced cache entries can be dropped by the garbage collector, so thumbnails
		// are reloaded under memory pressure instead of being held.
		WeakMemoryCache memoryCache = new WeakMemoryCache();
		config.memoryCache(memoryCache);
		// Display options for the thumbnails
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
		options.cacheInMemory(true);
		options.cacheOnDisk(true);
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving thumbnail memory at
		// the cost of alpha.
		options.bitmapConfig(Bitmap.Config.RGB_565);
		options.displayer(new FadeInBitmapDisplayer(400));
		config.defaultDisplayImageOptions(options.build());
		ImageLoaderConfiguration configuration = config.build();
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process singleton, so this configuration applies to every later user of
		// ImageLoader.getInstance().
		imageLoader.init(configuration);

		String selection = MediaStore.Video.Media.DATA + " like ? ";
		// The pattern matches the folder name anywhere in the path; for bucketName "Camera", both
		// ".../DCIM/Camera/a.mp4" and ".../MyCameraClips/b.mp4" match.
		String[] selectionArgs = new String[] { "%"+bucketName+"%" };
		
		Uri images = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Video.Media._ID, 
				MediaStore.Video.Media.DATA, 
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.SIZE,
				MediaStore.Video.Media.DURATION, 
				MediaStore.Video.Media.DATE_ADDED};
		// Sorted by highest ID first; managedQuery ties the cursor's lifecycle to this activity,
		// so it is not closed here.
		cursor = managedQuery(images, projection, selection, selectionArgs, MediaStore.Video.Media._ID +" DESC");
		cursor.moveToFirst();

		if(cursor.moveToFirst())
		{
			do
			{
				int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
				long videoId = cursor.getLong(idColumn);
				// Content URI of the single row, e.g. ID 42 gives the video table URI followed by
				// "/42", later passed to getRealPath.
				Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + videoId);
				// Uses the three-argument constructor, so size and duration stay 0 even though
				// they are in the projection.
				MediaItem item=new MediaItem(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)),
						uri.toString(), getRealPath(getApplicationContext(), uri));
				File videoFile=new File(getRealPath(getApplicationContext(), uri));
				// Rows whose file is no longer on disk are skipped, so the grid can show fewer
				// entries than the query returned.
				if(videoFile.exists()) albumItems.add(item);
			}while(cursor.moveToNext());
		}
		GridView gridView = (GridView) findViewById(R.id.gridView1);

		gridAdapter= new AlbumContentAdapter(VideoToAudio_AlbumContentList.this,albumItems);
		gridView.setAdapter(gridAdapter);
	}
	/**
	 * Looks up the DATA column for one content URI. A null cursor, a missing column or an empty
	 * result all throw inside the try, are logged, and leave the initial empty string as the
	 * result. The cursor is closed in every case.
	 */
	public final String getRealPath(Context context,Uri contentUri)
	{
		String filePath = "";
	 
		Cursor cursor = null;
	 
		try { 
	 
	    String[] proj = { MediaStore.MediaColumns.DATA };
	    cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
	    cursor.moveToFirst();
	    filePath = cursor.getString(column_index);
	 
		} catch (Exception e) {
			Log.e("error", "getRealPathFromURI Exception : " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	 
	return filePath;
	}

}
