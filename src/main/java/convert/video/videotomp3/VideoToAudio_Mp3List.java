/*
 * Lists the audio files whose stored path contains the app name, sharing them with the player
 * through SharedState.items. onCreate resets that list, queries the MediaStore audio table newest
 * ID first, resolves each row's content URI to a file path inline and adds a full MediaItem with
 * size and duration. After the first layout it stores a computed bottom edge of the list in
 * SharedState.screenLimit, and the scroll listener then records the last visible row whenever that
 * edge reaches or passes the display height. Back reopens VideoToAudio_MainActivity as a fresh
 * task.
 */
package convert.video.videotomp3;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.convert.adapter.ConvertListAdapter;
import app.model.MediaItem;
import app.state.SharedState;

public class VideoToAudio_Mp3List extends AppCompatActivity {

	public ListView listView;
	/**
	 * Static so the adapter is reachable without a reference to this screen.
	 */
	public static ConvertListAdapter audioAdapter;
	public ImageView backButton;
	public RelativeLayout headerLayout;
	public static Cursor cursor;
	public int listBottom=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.videotoaudio_mp3_list);
		
		// A fresh list on every create keeps rows from piling up across visits; player indexes
		// refer to this list.
		SharedState.items=new ArrayList<MediaItem>();
		headerLayout=(RelativeLayout)findViewById(R.id.rl_header);
	    backButton=(ImageView)findViewById(R.id.videoViewBack);
	    
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});


		String selection = MediaStore.Audio.Media.DATA + " like ? ";
		// Matches any audio path containing the app name string, the folder the converter is
		// expected to write into.
		String bucketName=getResources().getString(R.string.app_name);
		String[] selectionArgs = new String[] { "%"+bucketName+"%" };

		Uri images = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Audio.Media._ID, 
				MediaStore.Audio.Media.DATA, 
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media.DURATION, 
				MediaStore.Audio.Media.DATE_ADDED};
		cursor = managedQuery(images, projection, selection, selectionArgs, MediaStore.Audio.Media._ID +" DESC");
		cursor.moveToFirst();

		if(cursor.moveToFirst())
		{
			do
			{
				int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
				long audioId = cursor.getLong(idColumn);
				Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + audioId);
				int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
				int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
				int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
				String name = cursor.getString(nameColumn);
				String uriString = uri.toString();

				// Resolve the file path of the audio entry
				String filePath = "";
				Cursor pathCursor = null;
				try {
					String[] proj = { MediaStore.MediaColumns.DATA };
					pathCursor = getApplicationContext().getContentResolver().query(uri,  proj, null, null, null);
					int column_index = pathCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
					pathCursor.moveToFirst();
					filePath = pathCursor.getString(column_index);
				} catch (Exception e) {
					Log.e("error", "getRealPathFromURI Exception : " + e.toString());
				} finally {
					if (pathCursor != null) {
						pathCursor.close();
					}
				}

				// Unlike the album screen, rows are kept even if the file is missing on disk.
				MediaItem item=new MediaItem(name,uriString,filePath, cursor.getInt(sizeColumn), cursor.getInt(durationColumn));
				SharedState.items.add(item);
			}while(cursor.moveToNext());
		}
		listView=(ListView)findViewById(R.id.listview);

		audioAdapter = new ConvertListAdapter(VideoToAudio_Mp3List.this,SharedState.items);
		audioAdapter.notifyDataSetChanged();
		listView.setAdapter(audioAdapter);

		listView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Unregisters on the first call, so the measurement runs once, after the list
				// first has a size.
				listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int listWidth = listView.getMeasuredWidth();
				int listHeight = listView.getMeasuredHeight();
				// Top of the visible window area
				Rect rect = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				int screenTop = rect.top;
				// Header height plus list height plus the visible frame's top offset; e.g. 150 +
				// 1600 + 63 = 1813 pixels.
				listBottom=headerLayout.getHeight()+(listHeight+screenTop);
				SharedState.screenLimit=listBottom;
			}});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {					
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only when the display height is at most screenLimit, e.g. 1794 ≤ 1813, is the
				// last visible row recorded; screenLimit stays 0 until the first layout, so
				// earlier scrolls record nothing.
				if((getWindowManager().getDefaultDisplay().getHeight()) <= SharedState.screenLimit)
			     {
					 SharedState.lastVisiblePosition = listView.getLastVisiblePosition(); 
			     } 
			}
		});

	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(VideoToAudio_Mp3List.this, VideoToAudio_MainActivity.class);
		// Clearing the task means the main screen starts fresh and this list does not remain
		// behind it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}


}
