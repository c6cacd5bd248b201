/*
 * A page with two buttons that step the music stream's volume and a text that shows level over
 * maximum. onCreateView fetches AudioManager and the text view before it wires the buttons and
 * shows the first reading, so both fields are set before any click reaches adjustVolume. Each
 * click changes the volume and then reads it back, so the text follows the system's value and not
 * a count kept here.
 */
package dalsanex.tingshu.wear.ui.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalsanex.tingshu.wear.R;

/**
 * Volume tab: turns the music stream up or down one step and shows its level.
 */
public class VolumeFragment extends Fragment {
    private AudioManager audioManager;
    private TextView volumeText;

    private void adjustVolume(int direction) {
        // Flags 0 show no system volume panel, so only this fragment's text reflects the change.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
        showVolume();
    }

    private void showVolume() {
        // Shows, e.g., "7/15": the stream's current index, then its maximum index.
        volumeText.setText(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + "/"
                + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_volume, container, false);
        // Fetched here while the fragment is attached, since showVolume and the clicks depend on
        // it.
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        volumeText = root.findViewById(R.id.tv_volume);
        root.findViewById(R.id.bt_volume_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustVolume(AudioManager.ADJUST_RAISE);
            }
        });
        root.findViewById(R.id.bt_volume_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustVolume(AudioManager.ADJUST_LOWER);
            }
        });
        showVolume();
        return root;
    }
}
