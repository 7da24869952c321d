package org.belrera.portraitv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface a feed item's video plays on.
 */
public class PortraitVideoPlayerView extends SurfaceView {
    private PlayerManager playerManager;
    private Runnable onPlayedToEnd;

    public PortraitVideoPlayerView(Context context) {
        super(context);
    }

    public PortraitVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be set before setUrl, which calls into it.
     */
    public void setMediaPlayer(PlayerManager playerManager) {
        this.playerManager = playerManager;
    }

    /**
     * Starts playing the url in this view.
     */
    public void setUrl(String url) {
        playerManager.play(this, url);
    }

    /**
     * Where the play came from: "push", "news_center_list" or "detail_page_slide".
     */
    public void setSource(String source) {
    }

    /**
     * VideoAdapter sets this on each bind, replacing the action from the item bound before.
     */
    void setOnPlayedToEnd(Runnable onPlayedToEnd) {
        this.onPlayedToEnd = onPlayedToEnd;
    }

    void onPlayedToEnd() {
        // Does nothing when no end action was set.
        if (onPlayedToEnd != null) {
            onPlayedToEnd.run();
        }
    }
}
