/*
 * A horizontal bar built in code with two coloured text buttons. Clicks go to one
 * OnPlayActionListener set by setPlayActionListener; until one is set, clicks do nothing.
 * showPlayLoad maps a state number to the play button's text and colour. refreshPlayer derives
 * that number from PlayerServiceManager's binder, so a caller can either push a state or let the
 * view read it. setViewEnabled affects only the chapter button.
 */
package dalsanex.tingshu.wear.ui.wight;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalsanex.tingshu.mediaplayer.PlayerServiceManager;
import dalsanex.tingshu.mediaplayer.callback.PlayerController;
import dalsanex.tingshu.wear.R;

/**
 * The player's buttons: play or stop, and the chapter list. The play button follows the player
 * state: 1 idle shows play, 2 buffering, 3 playing and 4 paused show stop.
 */
public class PlayerView extends LinearLayout {
    public interface OnPlayActionListener {
        void play();

        void goChapter();
    }

    private final TextView playButton;
    private final TextView chapterButton;
    private OnPlayActionListener listener;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // The order of the addButton calls sets the order on screen: play comes before chapters.
        playButton = addButton(context);
        chapterButton = addButton(context);
        chapterButton.setText(R.string.player_chapters);
        chapterButton.setBackgroundColor(Color.parseColor("#3498db"));
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.play();
            }
        });
        chapterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.goChapter();
            }
        });
        // Starts in the idle look, showing play, before any player state is known.
        showPlayLoad(1);
    }

    /**
     * Each button gets dp_10 padding on every side, the same value as left and right margin,
     * wrap-content size and white text, and is added to this layout at once.
     */
    private TextView addButton(Context context) {
        TextView button = new TextView(context);
        int padding = getResources().getDimensionPixelSize(R.dimen.dp_10);
        button.setPadding(padding, padding, padding, padding);
        button.setTextColor(Color.WHITE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, 0, padding, 0);
        addView(button, params);
        return button;
    }

    public void setPlayActionListener(OnPlayActionListener listener) {
        this.listener = listener;
    }

    public void showPlayLoad(int state) {
        // Only 1 gives play and only 2 gives loading; any other number, such as 3, 4 or an unknown
        // value, shows stop.
        playButton.setText(state == 1 ? R.string.player_play : state == 2 ? R.string.player_loading : R.string.player_stop);
        // The colour splits only on 1: green for play and red for every other state, loading
        // included.
        playButton.setBackgroundColor(Color.parseColor(state == 1 ? "#27ae60" : "#c0392b"));
    }

    public void setViewEnabled(boolean enabled) {
        chapterButton.setEnabled(enabled);
        // Alpha 0.4 marks the disabled chapter button; the play button stays enabled in every
        // case.
        chapterButton.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * Shows the play state of the bound player, idle when there is none. Playing and paused show
     * stop, even while ExoPlayer still loads ahead.
     */
    public void refreshPlayer() {
        PlayerController player = PlayerServiceManager.getInstance().getBinder();
        // No binder or an idle player gives 1; playing or paused gives 3; anything else, e.g.
        // buffering, gives 2 and shows loading.
        showPlayLoad(player == null || player.isIdle() ? 1 : player.isPlaying() || player.isPausedState() ? 3 : 2);
    }
}
