/*
 * Extracts the audio of a chosen slice of a video with FFmpeg into a file under a folder named
 * after the app on external storage. onCreate loads the FFmpeg binary and reads the display name,
 * playback path and source path from the intent extras, or only the playback path from a retained
 * StringHolder. It then points the VideoView at that playback path, with separate listener classes
 * handling preparation and completion. While the video plays, PlaybackHandler moves a marker
 * across the slice bar and pauses playback at the slice's right bound. The convert button pauses
 * playback and runs ConvertTask, which builds the FFmpeg command from startOffsetMs and durationMs
 * and reports completion through ConvertFinishedCallback.
 */
package convert.video.videotomp3;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.convert.ConvertFinishedCallback;
import app.convert.ConvertStarter;
import app.convert.PlaybackCompletionListener;
import app.convert.PlaybackPreparedListener;
import app.convert.ProgressTickRunnable;
import app.data.StringHolder;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import convert.video.videotomp3.custom.VideoToAudio_VideoSliceSeekBar;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VideoToAudio_VideoConvert extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created fresh in each ConvertTask.onPreExecute.
     */
    public androidx.appcompat.app.AlertDialog.Builder convertDialogBuilder;
    public VideoToAudio_VideoSliceSeekBar sliceSeekBar;
    public TextView titleView, leftPointerView, rightPointerView, songNameView;
    public VideoView videoView;
    public View playButton;
    public FFmpeg ffmpeg;
    public ImageButton backButton;
    public Button convertButton;
    /**
     * convertingDialog stays null until the first ConvertTask starts; loadingDialog is built in
     * onCreate.
     */
    public ProgressDialog convertingDialog, loadingDialog;
    /**
     * outputPath is set in doInBackground to the full path of the file FFmpeg writes.
     */
    public String outputPath, outputName, videoName;
    public Bundle extras;
    public String durationText, outputFileName;
    /**
     * The slice's right bound in ms, set by the slice bar's listener; doInBackground derives the
     * clip length from it.
     */
    public int durationMs = 0;

    /**
     * Holds the path the VideoView plays; a retained instance replaces it after a configuration
     * change.
     */
    public StringHolder state;

    public PlaybackHandler playbackHandler;
    /**
     * Set back to true in onResume and when the handler pauses playback at the slice's right
     * bound.
     */
    public Boolean playbackReset = true;
    public Boolean playing;
    /**
     * The slice's left bound in ms; it becomes FFmpeg's -ss start in whole seconds.
     */
    public int startOffsetMs = 0;
    /**
     * The file FFmpeg reads with -i; it stays empty when the intent has no extras.
     */
    public String originalPath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        convertingDialog = null;
        state = new StringHolder();
        playbackHandler = new PlaybackHandler();

        setContentView(R.layout.videotoaudio_video_convert);

        Context context = getApplicationContext();
        // FFmpeg.instance is a shared static, created once with the application context and reused
        // by later screens.
        if (FFmpeg.instance==null) {
            FFmpeg.instance = new FFmpeg(context);
        }

        ffmpeg = FFmpeg.instance;
        try {
            // If the binary cannot be loaded on this device, the dialog below is shown, and its OK
            // button closes the screen.
            ffmpeg.loadBinary(new ConvertStarter(VideoToAudio_VideoConvert.this));
        }
        catch (FFmpegNotSupportedException e2) {
            showUnsupportedDialog();
        }

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("please wait...");
        loadingDialog.setCancelable(false);

        // The loading dialog is cancelled after 2000 ms, whether or not it was shown.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadingDialog.cancel();
            }
        }, 2000);

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // The loading dialog is shown only when an active network is connected.
        final boolean isConnected = networkInfo != null &&
                networkInfo.isConnected();

        if(isConnected) {

            loadingDialog.show();

        }
        extras = getIntent().getExtras();


        leftPointerView = (TextView) findViewById(R.id.left_pointer);
        rightPointerView = (TextView) findViewById(R.id.right_pointer);
        songNameView = (TextView) findViewById(R.id.song_name);
        playButton = findViewById(R.id.buttonply);
        sliceSeekBar = (VideoToAudio_VideoSliceSeekBar) findViewById(R.id.seek_bar);

        backButton = (ImageButton) findViewById(R.id.videoViewBack);
        titleView = (TextView) findViewById(R.id.videoViewTitle);
        titleView.setText("Convert Video");
        convertButton = (Button) findViewById(R.id.videoViewCreate);
        backButton.setOnClickListener(this);
        convertButton.setOnClickListener(this);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The slice bar is given the screen width in pixels.
        sliceSeekBar.setScreenSize(displayMetrics.widthPixels);

        Object instanceState = getLastCustomNonConfigurationInstance();

        // A retained custom instance from a configuration change takes precedence over the intent.
        // Only the playback path comes back this way; the name and original path are read from
        // extras only.
        if (instanceState != null)
        {
            state = (StringHolder) instanceState;
        }
        else if (extras != null)
        {
            String value2 = extras.getString("name");
            videoName = value2;
            songNameView.setText(value2);
            originalPath = extras.getString("original_path");
            state.path = extras.getString("path");
        }
        videoView = (VideoView) findViewById(R.id.videoView1);
        // The playback path can differ from originalPath, which is the file actually converted.
        videoView.setVideoPath(state.path);

        videoView.setOnPreparedListener(new PlaybackPreparedListener(this));
        videoView.setOnCompletionListener(new PlaybackCompletionListener(this));

        formatTime(videoView.getDuration());
    }


    /**
     * Splits the milliseconds into whole minutes and the remaining seconds, each zero-padded to
     * two digits; e.g. 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so "02:05". Values of
     * 100 minutes or more print more than two minute digits.
     */
    public static String formatTime(int millis)
    {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * onPreExecute runs on the UI thread to show the dialog and create the output folder;
     * doInBackground builds the command and hands it to FFmpeg.
     */
    public class ConvertTask extends AsyncTask<Void, String, Boolean> {

        public String filename;

        @Override
        public void onPreExecute() {

            convertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(VideoToAudio_VideoConvert.this);
            convertingDialog = new ProgressDialog(VideoToAudio_VideoConvert.this);
            convertingDialog.setCancelable(false);
            // On KitKat and earlier the dialog gets a transparent window and a plain message;
            // newer versions get a colored HTML message.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                convertingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                convertingDialog.setMessage("Please wait...");
            }
            else {
                convertingDialog.setMessage(Html.fromHtml("<font color='#f45678'>Please wait...</font>"));
            }

            File direct = new File(Environment.getExternalStorageDirectory()
                    + "/"+  getResources().getString(R.string.app_name));

            // mkdir creates only the last directory level, under external storage.
            if (!direct.exists()) {
                direct.mkdir();//directory is created;

            }


            convertingDialog.show();
        }

        @Override
        public Boolean doInBackground(Void... params) {

            // Integer division drops fractions: with startOffsetMs 12500 and durationMs 47900,
            // start is "12" and duration is 47 - 12 = "35" seconds.
            String start = "" +(startOffsetMs / 1000);
            String duration = "" + ((durationMs / 1000) - (startOffsetMs / 1000));
            // The name uses seconds since the epoch, so two conversions started within the same
            // second get the same name, and -y overwrites the earlier file.
            videoName = "Video_"+(System.currentTimeMillis() / 1000);
            filename = Environment.getExternalStorageDirectory().getPath()
                    + "/" +getResources().getString(R.string.app_name) +"/"+ videoName + ".mp4";

            outputPath = filename;
            outputFileName = videoName;


            if (FFmpeg.instance==null) {
                FFmpeg.instance= new FFmpeg(VideoToAudio_VideoConvert.this);
            }

            // -ss and -t placed before -i seek the input and limit its length, -vn drops the video
            // stream and -acodec copy keeps the audio stream as it is. The call only starts the
            // job; ConvertFinishedCallback receives the outcome.
            ffmpeg.execute(
                    new String[]{"-y", "-ss", start, "-t", duration, "-i", originalPath, "-vn", "-acodec", "copy","-preset", "ultrafast", filename},
                    new ConvertFinishedCallback(VideoToAudio_VideoConvert.this));

            return null;
        }

        @Override
        public void onPostExecute(Boolean state) {

            Log.e("","Click On post");

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the screen always shows the play icon and marks playback for a reset.
        playButton.setBackgroundResource(R.drawable.play);
        playbackReset = true;


    }

    /**
     * Each message moves the marker to the video's current position. Playback continues while the
     * video plays and is before the slice's right bound; otherwise the video pauses and the slice
     * handles are released.
     */
    @SuppressLint("HandlerLeak")
    public class PlaybackHandler extends Handler {

        public Runnable progressTask = new ProgressTickRunnable(this, VideoToAudio_VideoConvert.this);
        public boolean running = false;

        @Override
        public void handleMessage(Message msg) {
            // running is cleared on every message; it is not set to true anywhere in this handler.
            running = false;

            // Move the playback marker on the seek bar to the current video position
            int currentPosition = videoView.getCurrentPosition();
            sliceSeekBar.progressVisible = true;
            // timeToPosition converts the playback time in ms into the seek bar's own coordinates.
            sliceSeekBar.progressPosition = sliceSeekBar.timeToPosition(currentPosition);
            sliceSeekBar.invalidate();

            if (videoView.isPlaying() && videoView.getCurrentPosition() < sliceSeekBar.getRightProgress()) {
                // The next tick is scheduled 50 ms later, so the marker updates about 20 times per
                // second.
                postDelayed(progressTask, 50);
            }
            else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setBackgroundResource(R.drawable.play);
                    playing = false;
                    playbackReset = true;
                }

                // When the loop stops, the slice handles can be dragged again and the marker is
                // hidden.
                sliceSeekBar.setSliceBlocked(false);
                sliceSeekBar.progressVisible = false;
                sliceSeekBar.invalidate();
            }
        }
    }

    /**
     * A static entry point that lets code holding only the activity show the dialog.
     */
    public static void showUnsupportedError(VideoToAudio_VideoConvert activity) {

        activity.showUnsupportedDialog();
    }

    public final void showUnsupportedDialog() {

        new AlertDialog.Builder(VideoToAudio_VideoConvert.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog cannot be cancelled, so pressing OK, which closes the screen,
                        // is the only way out.
                        VideoToAudio_VideoConvert.this.finish();
                    }
                }).create().show();
    }

    @Override
    public void onClick(View view) {
        if (     view == backButton){
            getOnBackPressedDispatcher().onBackPressed();
        }
        // Playback is paused before converting, and the play button shows the play icon again.
        if ( view == convertButton)  {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                playButton.setBackgroundResource(R.drawable.play);
            }
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            // A new task object is needed on each click because an AsyncTask can be executed only
            // once.
            new ConvertTask().execute();

        }
    }






}
