package org.belrera.portraitv;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * The one MediaPlayer that the feed's items share; it plays in the view it was last given.
 */
public class PlayerManager {
    private static final String TAG = "PlayerManager";

    /**
     * One player for the whole feed; play resets it before each new url once a view is attached.
     */
    private MediaPlayer player = new MediaPlayer();
    private PortraitVideoPlayerView attached;

    /**
     * Plays the url in the view from the start, leaving whatever played before.
     */
    void play(final PortraitVideoPlayerView view, String url) {
        // Resetting first is required, because setDataSource is only allowed on an idle
        // MediaPlayer.
        detach();
        attached = view;
        try {
            player.setDataSource(url);
            player.setDisplay(view.getHolder());
            // Starts playing as soon as preparation ends. prepareAsync keeps the calling thread
            // from blocking.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    view.onPlayedToEnd();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            // A url that fails is only logged; the view stays attached with nothing playing.
            Log.w(TAG, "can't play " + url, e);
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void pause() {
        player.pause();
    }

    /**
     * Stops playing and leaves the view it played in.
     */
    public void detach() {
        // Resets only while a view is attached, so a second call does nothing.
        if (attached != null) {
            player.reset();
            attached = null;
        }
    }

    public void release() {
        attached = null;
        // A released MediaPlayer cannot be used again.
        player.release();
    }
}
