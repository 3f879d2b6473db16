/*
 * Plays one audio file, with a seek bar and elapsed/total time labels, and offers play/pause,
 * share, delete and back. The file comes either from SharedState.items at the index in the
 * "position1" extra or from the "mp3File" path extra. The player, views and handler are static so
 * the static progressUpdater can reach them; it reposts itself every 100 ms while playing and
 * stops once playback stops. Leaving through back or delete always opens VideoToAudio_Mp3List as a
 * fresh task, which rebuilds the shared list.
 */
package convert.video.videotomp3;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.state.SharedState;

/**
 * Implements its own listeners so the click switch, seek bar callbacks and completion handler all
 * share the static player and view fields.
 */
public class VideoToAudio_AudioPlayer extends AppCompatActivity implements MediaPlayer.OnCompletionListener,
	SeekBar.OnSeekBarChangeListener,View.OnClickListener,MediaPlayer.OnErrorListener {

	public static ImageButton playButton;
	public static ImageButton backButton;
	public static ImageButton shareButton;
	public static ImageButton deleteButton;
	public static TextView totalDurationLabel;
	public static TextView currentDurationLabel;

	public static MediaPlayer mediaPlayer;
	public String filePath = null;
	/**
	 * Index into SharedState.items, or -1 when the file came from a path extra; delete uses it to
	 * drop the matching shared entry.
	 */
	public int playlistPosition;

	public static SeekBar progressBar;
	public static Handler handler = new Handler();
	public ProgressDialog progressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.videotoaudio_audio_player);

		playButton = (ImageButton) findViewById(R.id.btnPlay1);
		backButton = (ImageButton) findViewById(R.id.backImgBtn);
		shareButton = (ImageButton) findViewById(R.id.shareImgBtn);
		deleteButton = (ImageButton) findViewById(R.id.deleteImgBtn);
		
		totalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel1);
		currentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel1);
		progressBar = (SeekBar) findViewById(R.id.songProgressBar1);
		
		playButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		// Mediaplayer
		mediaPlayer = new MediaPlayer();

		// Getting the song position
		Intent intent = getIntent();

		// A non-negative position must be a valid index into SharedState.items, which
		// VideoToAudio_Mp3List fills; an out-of-range value throws here.
		playlistPosition = intent.getIntExtra("position1", -1);
		if (playlistPosition != -1) {
			filePath = SharedState.items.get(playlistPosition).path;
		} else {
			filePath = intent.getStringExtra("mp3File");
			File mp3File=new File(filePath);
			String title=mp3File.getName();
		}

		// Listeners
		progressBar.setOnSeekBarChangeListener(this); // Important
		mediaPlayer.setOnCompletionListener(this); // Important


		mediaPlayer.setOnErrorListener(this);

		// Load the data
		try {
			mediaPlayer.setDataSource(filePath);
			// Synchronous prepare blocks the UI thread until the file is ready; any failure is
			// only printed, leaving the total label unset and the player unprepared.
			mediaPlayer.prepare(); // might take long! (for buffering, etc)
			int mDuration = mediaPlayer.getDuration();
			totalDurationLabel.setText(""+formatTime(mDuration));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the play icon on every resume, since playback does not start automatically.
		playButton.setBackgroundResource(R.drawable.play);
	}

	/**
	 * Pause the music player when activity is stopped. This function is
	 * called when activity is no longer in screen (when a new activity appears
	 * on top of this activity/screen)
	 * */
	@Override
	public void onStop() {
		super.onStop();
		mediaPlayer.pause();
		try {
			if (mediaPlayer.isPlaying() && mediaPlayer != null) // Make sure
																// you release
																// resources!
			{
				handler.removeCallbacks(progressUpdater);
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Free up the media player.
	 * */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mediaPlayer.stop();
		mediaPlayer.release(); // Release the media player
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btnPlay1:
			// check for already playing
			if (mediaPlayer.isPlaying()) {
				// Pausing clears isPlaying, so the progress updater's next run returns without
				// reposting.
				if (mediaPlayer != null) {
					mediaPlayer.pause();
					playButton.setBackgroundResource(R.drawable.play);
				}
			} else {
				// Resume song
				if (mediaPlayer != null) {
					mediaPlayer.start();
					playButton.setBackgroundResource(R.drawable.pause);
					// Starts the 100 ms update loop; it stops itself once isPlaying turns false.
					handler.postDelayed(progressUpdater, 100);
				}
			}
			break;

		case R.id.shareImgBtn:
			File file=new File(filePath);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				Intent send =  new Intent(Intent.ACTION_SEND);
				send.putExtra(Intent.EXTRA_SUBJECT,"Video to mp3");
				Uri loction =  Uri.fromFile(file);
				send.setType("audio/*");
				send.putExtra(Intent.EXTRA_STREAM,loction);
				startActivity(Intent.createChooser(send,"Share video using"));
			} else {
				Intent i=new Intent(android.content.Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_SUBJECT,"Video to mp3");
                StringBuilder builder = new StringBuilder();
				builder.append(getApplicationContext().getPackageName()).append(".provider");
				Uri contentUri = FileProvider.getUriForFile(VideoToAudio_AudioPlayer.this,
                        builder.toString(), file);
				i.setType("audio/*");
				i.putExtra(Intent.EXTRA_STREAM,contentUri);
				startActivity(Intent.createChooser(i,"Share video using"));
			}
			break;
			
		case R.id.deleteImgBtn:
			File yourFile = new File(filePath);

			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				playButton.setBackgroundResource(R.drawable.play);
			}
			yourFile.delete();
			// Asks the media scanner to rescan the deleted path so the MediaStore entry goes away
			// before the audio list queries it again.
			MediaScannerConnection.scanFile(VideoToAudio_AudioPlayer.this,
					new String[] { filePath }, null, null);
			// Keeps the shared list in step with the deletion when the file was opened from it.
			if(playlistPosition!=-1){
				SharedState.items.remove(playlistPosition);
			}
			progressDialog =new ProgressDialog(VideoToAudio_AudioPlayer.this);
   			progressDialog.setCancelable(false);
   			// On KITKAT and below the dialog window is made transparent with a plain message;
   			// newer versions get an HTML-coloured message instead.
   			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
			{	    			   				
	   				progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	                progressDialog.setMessage("Please wait...");
		    }
			else
		    {
		    	progressDialog.setMessage(Html.fromHtml("<font color='#f45678'>"+"Please wait..."+"</font>"));
		    }
			progressDialog.show();
			// After 2000 ms the dialog is closed and the audio list is reopened, giving the scan
			// time before the list requeries.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					progressDialog.dismiss();
					onBackPressed();
				}
			}, 2000);
			break;
			
		case R.id.backImgBtn:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Go to back activity
	 * */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(VideoToAudio_AudioPlayer.this, VideoToAudio_Mp3List.class);
		// These flags clear the task, so the audio list is created anew and its onCreate rebuilds
		// SharedState.items.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}

	/**
	 * Update time display after completion of song
	 * */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Resets the play icon, label and seek bar so the file can be started again from the
		// beginning.
		playButton.setBackgroundResource(R.drawable.play);
		currentDurationLabel.setText("00:00");
		progressBar.setProgress(0);
	}

	public static Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null) {
				try {
					if (!mediaPlayer.isPlaying()) {
						return;
					}
					int mDuration = mediaPlayer.getDuration(); // in miliseconds
					int mElapsed = mediaPlayer.getCurrentPosition();

					totalDurationLabel.setText("" + formatTime(mDuration));
					currentDurationLabel.setText("" + formatTime(mElapsed));

					// Progress in percent of whole seconds
					int progressVal = (int) ((((long) mElapsed / 1000) / ((double) ((long) mDuration / 1000))) * 100);
					progressBar.setProgress(progressVal);

					// Waiting 100 ms and updating again.
					handler.postDelayed(this, 100);
				} catch (Exception e) {
					// Any exception, for example from a released player, also ends the loop
					// without rescheduling.
					return;
				}
			}
		}
	};

	/**
	 * Function to change progress to timer
	 * */
	public static String formatTime(int milliseconds) {

		// Minutes, then the seconds left over; 125000 ms gives 2 minutes and 125 − 120 = 5
		// seconds, so "02:05".
		return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds), TimeUnit.MILLISECONDS
				.toSeconds(milliseconds)
				- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
						.toMinutes(milliseconds)));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(progressUpdater);
		// Maps the 0–100 bar to whole seconds; with progress 25 and 180900 ms, 180 × 0.25 = 45, so
		// seekTo(45000).
		int totalDuration = mediaPlayer.getDuration() / 1000;
		int currentPosition = (int) ((double) seekBar.getProgress() / 100 * totalDuration);
		mediaPlayer.seekTo(currentPosition * 1000);
		// Restarts the update loop after the seek; it exits at once if the player is paused.
		handler.postDelayed(progressUpdater, 100);
	}
	@Override
	public void onLowMemory() {
		// The screen still uses the player; onDestroy releases it.
		super.onLowMemory();
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false tells MediaPlayer the error was not handled, so it then calls the
		// completion listener, which resets the controls.
		return false;
	}
}
