/*
 * Binds the feed's VideoItems to rows as high as the viewport. AdItem entries get an ad row titled
 * from their NativeAd; all other items get a video row. Tapping a video row's title opens the
 * content's link in the given WebView. The adapter tells its Listener when a bound video plays to
 * its end, when an ad or video row detaches, and when a scroll rests with an ad as the first fully
 * visible item.
 */
package org.belrera.portraitv;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdContent;
import unnamed.AdItem;
import unnamed.R;
import unnamed.VideoItem;

/**
 * The feed's items, each as high as the viewport: videos play in a PortraitVideoPlayerView, ads
 * show their placeholder. Tapping a video's title shows its page in the page's WebView.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_AD = 1;

    private final LayoutInflater inflater;
    /**
     * Starts empty, so getItemCount is 0 until setItems is called.
     */
    private List<VideoItem> items = new ArrayList<>();
    /**
     * Zero until setViewportHeight is called; until then, rows keep the height from their layout.
     */
    private int viewportHeight;
    private WebView webView;
    private int channelId = -1;
    private Listener listener;

    public interface Listener {
        void onAdItemLeave(int position);

        /**
         * An ad has settled in view; nextPosition is the item after it.
         */
        void onPageSettled(int position, int nextPosition);

        /**
         * A video has played to its end; position is the item after it.
         */
        void onPageNext(int position);

        void onVideoItemLeave(int position);
    }

    public VideoAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public List<VideoItem> getItems() {
        return items;
    }

    public void setItems(List<VideoItem> items) {
        this.items = new ArrayList<>(items);
        // Rebinds every row, since the list was replaced as a whole.
        notifyDataSetChanged();
    }

    public String getUrl(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return items.get(position).content.videoUrl;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setViewportHeight(int viewportHeight) {
        this.viewportHeight = viewportHeight;
        // Rebinds every row so that the rows already shown take the new height.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the item's class; onCreateViewHolder and onBindViewHolder rely
        // on it to match holders to items.
        return items.get(position) instanceof AdItem ? TYPE_AD : TYPE_VIDEO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            return new AdViewHolder(inflater.inflate(R.layout.thanos_item_portrait_ad, parent, false));
        }
        return new PlayerViewHolder(inflater.inflate(R.layout.thanos_item_portrait_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (viewportHeight > 0) {
            // Applied only for a positive height; otherwise the height from the layout file stays.
            holder.itemView.getLayoutParams().height = viewportHeight;
        }
        final VideoItem item = items.get(position);
        if (holder instanceof AdViewHolder) {
            // The cast holds because ad rows are made only for AdItem, whose constructor takes an
            // AdContent.
            AdContent ad = (AdContent) item.content;
            ((AdViewHolder) holder).title.setText(ad.nativeAd.getTitle() + " · " + ad.nativeAd.getAdType());
            return;
        }
        PlayerViewHolder player = (PlayerViewHolder) holder;
        player.title.setText(item.content.title);
        // Set again on every bind because holders are reused, which replaces the previous item's
        // click action.
        player.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no WebView was set or when the item has no link.
                if (webView != null && item.content.link != null) {
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(item.content.link);
                }
            }
        });
        player.playerView.setOnPlayedToEnd(new Runnable() {
            @Override
            public void run() {
                // Reads the holder's position when the video finishes, not when it was bound.
                // NO_POSITION (-1) gives next 0, which the next > 0 test rejects. In a list of 10,
                // the last item (9) gives next 10, which is also rejected.
                int next = holder.getAdapterPosition() + 1;
                if (listener != null && next > 0 && next < items.size()) {
                    listener.onPageNext(next);
                }
            }
        });
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        // Skips holders that have no adapter position, for example after their item was removed.
        if (listener == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        if (holder instanceof AdViewHolder) {
            listener.onAdItemLeave(position);
        } else {
            listener.onVideoItemLeave(position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE || listener == null) {
                    return;
                }
                // Assumes a LinearLayoutManager; any other layout manager throws
                // ClassCastException here. The result is -1 when no item is fully visible.
                int position = ((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                if (position >= 0 && position < items.size() && items.get(position) instanceof AdItem) {
                    listener.onPageSettled(position, position + 1);
                }
            }
        });
    }

    public static class PlayerViewHolder extends RecyclerView.ViewHolder {
        public final PortraitVideoPlayerView playerView;
        final TextView title;

        PlayerViewHolder(View itemView) {
            super(itemView);
            playerView = itemView.findViewById(R.id.thanos_item_player);
            title = itemView.findViewById(R.id.thanos_item_title);
        }
    }

    static class AdViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        AdViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.thanos_item_ad_title);
        }
    }
}
