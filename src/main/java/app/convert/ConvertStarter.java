package app.convert;

import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

import convert.video.videotomp3.VideoToAudio_VideoConvert;

/**
 * onFailure() only shows the device-not-supported error on the activity passed in at construction.
 */
public class ConvertStarter extends LoadBinaryResponseHandler {
    public final VideoToAudio_VideoConvert convertActivity;

    public ConvertStarter(final VideoToAudio_VideoConvert convertActivity) {
        super();
        this.convertActivity = convertActivity;
    }

    @Override
    public void onFailure() {
        VideoToAudio_VideoConvert.showUnsupportedError(convertActivity);
    }
}
