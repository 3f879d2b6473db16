/*
 * Builds the start screen in code rather than from a layout resource: a vertical LinearLayout
 * holding two buttons made by entry(). Each button starts one activity by its class when tapped.
 */
package convert.video.videotomp3;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The start screen: one entry to the video albums, one to the converted files.
 */
public class VideoToAudio_MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(entry("Video to MP3", VideoToAudio_VideoAlbumList.class));
        layout.addView(entry("Converted files", VideoToAudio_Mp3List.class));
        setContentView(layout);
    }

    private Button entry(String text, final Class<?> screen) {
        Button button = new Button(this);
        button.setText(text);
        // The lambda captures the class passed in, so each button opens its own screen; the intent
        // carries no extras.
        button.setOnClickListener(v -> startActivity(new Intent(this, screen)));
        return button;
    }
}
