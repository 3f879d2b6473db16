/*
 * Runs when the FFmpeg command reports success and finishes the conversion on the activity passed
 * to the constructor. It moves the output file into a folder named after the app on external
 * storage, with the name's ".mp4" replaced by ".mp3". It then asks the media scanner to index the
 * new file and fills in the activity's shared dialog builder to show a completion message.
 * Pressing OK opens the audio player on the file and closes the album screens and the convert
 * activity.
 */
package app.convert;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;

import convert.video.videotomp3.R;
import convert.video.videotomp3.VideoToAudio_AlbumContentList;
import convert.video.videotomp3.VideoToAudio_AudioPlayer;
import convert.video.videotomp3.VideoToAudio_VideoAlbumList;
import convert.video.videotomp3.VideoToAudio_VideoConvert;

import java.io.File;

/**
 * onSuccess(String) renames the output to .mp3 in the app-named folder, gets it indexed, then
 * shows a completion dialog. The other overrides do nothing.
 */
public class ConvertFinishedCallback extends ExecuteBinaryResponseHandler {
    public final VideoToAudio_VideoConvert convertActivity;

    @Override
    public void onSuccess(final String output) {
        convertActivity.convertingDialog.dismiss();
        File from = new File(convertActivity.outputPath);
        // Every ".mp4" in the name is removed, so "clip.mp4" becomes "clip", and the target file
        // is "<storage>/<app_name>/clip.mp3".
        String delFileName = convertActivity.outputFileName.replace(".mp4", "");
        File to = new File(Environment.getExternalStorageDirectory().getPath() + "/" +
                convertActivity.getResources().getString(R.string.app_name), delFileName + ".mp3");
        // The result of renameTo is not checked. The path string below is rebuilt from the same
        // folder and name as to, and all later steps use that path.
        from.renameTo(to);
        final String convert_path_file = Environment.getExternalStorageDirectory().getPath() + "/" +
                convertActivity.getResources().getString(R.string.app_name) + "/" + delFileName + ".mp3";

        File mp3File = new File(convert_path_file);
        MediaScannerConnection.scanFile(convertActivity.getApplicationContext(), new String[]{mp3File.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri1) {
                        Log.e("", "update ...........image..path" + path);
                    }
                });
        // A scan broadcast for the same file, sent in addition to the scanFile call above.
        Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent1.setData(Uri.fromFile(mp3File));
        convertActivity.sendBroadcast(intent1);

        final AlertDialog.Builder dialog = convertActivity.convertDialogBuilder;
        // The dialog fields are set on the shared builder before create() builds the dialog at the end.
        dialog.setMessage("Video To Mp3 Converted Successfully !");

        dialog.setCancelable(false);
        android.content.DialogInterface.OnClickListener onclickOk = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(convertActivity, VideoToAudio_AudioPlayer.class);
                // The player receives the mp3 path under the "mp3File" extra.
                i.putExtra("mp3File",convert_path_file);
                convertActivity.startActivity(i);
                // These are static references to other screens. Each is null-checked because that
                // screen may not be open.
                if (VideoToAudio_VideoAlbumList.instance != null) {
                    VideoToAudio_VideoAlbumList.instance.finish();
                }
                if (VideoToAudio_AlbumContentList.instance != null) {
                    VideoToAudio_AlbumContentList.instance.finish();
                }
                convertActivity.finish();
            }
        };
        dialog.setPositiveButton("OK", onclickOk);

        // Same object as dialog, so the message, the non-cancelable flag and the OK button set
        // above all carry into the created dialog. Only the title is set afterwards, on the dialog
        // itself.
        AlertDialog dialogBox = convertActivity.convertDialogBuilder.create();
        dialogBox.setTitle(R.string.app_name);
        dialogBox.show();
    }

    public ConvertFinishedCallback(final VideoToAudio_VideoConvert convertActivity) {
        super();
        this.convertActivity = convertActivity;
    }

    /**
     * The start, finish, progress and failure callbacks are left empty, so a failed run shows
     * nothing from this handler.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onProgress(final String line) {
    }

    @Override
    public void onFailure(final String message) {
    }
}
