package app.convert;

import b.b.a.a.g;

import convert.video.videotomp3.VideoToAudio_VideoConvert;

/**
 * c() only shows the unsupported-file error on the activity passed in at construction.
 */
public class ConvertStarter extends g {
    public final VideoToAudio_VideoConvert convertActivity;

    public ConvertStarter(final VideoToAudio_VideoConvert convertActivity) {
        super();
        this.convertActivity = convertActivity;
    }

    @Override
    public void c() {
        VideoToAudio_VideoConvert.showUnsupportedError(convertActivity);
    }
}
