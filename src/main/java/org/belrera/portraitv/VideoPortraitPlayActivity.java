/*
 * Full-screen vertical pager that plays videos and shows native ads from one static list,
 * videoList, which the adapter always indexes the same way. A list launch needs setVideoList
 * before createIntent and opens on the selected item; otherwise the screen closes. A push launch
 * fetches one video by content id and requests ads instead. An exposure tracker reports views,
 * resets timing and, via an 800 ms handler message, plays the visible item; near the end it asks
 * for more items. notifyDataSync appends items and broadcasts, so SyncReceiver refreshes the
 * adapter. onDestroy clears the list and releases the player.
 */
package org.belrera.portraitv;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.belrera.NativeAdLoader;
import org.belrera.advertising.middleware.nativead.NativeAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.AdContent;
import unnamed.AdItem;
import unnamed.AdType;
import unnamed.BaseActivity;
import unnamed.Content;
import unnamed.DetailContent;
import unnamed.DetailResponse;
import unnamed.DetailVideoItem;
import unnamed.ModuleInfo;
import unnamed.PlayerUtils;
import unnamed.R;
import unnamed.SpUtils;
import unnamed.ThreadUtils;
import unnamed.UrlUtils;
import unnamed.VideoApi;
import unnamed.VideoItem;

/**
 * 竖版视频播放器
 */
@SuppressLint("LongLogTag")
public class VideoPortraitPlayActivity extends BaseActivity {

    /**
     * One player shared by all rows: playAt attaches it to the visible holder, onScrolled detaches
     * it once the current row leaves the screen, and onDestroy releases it and sets it to null.
     */
    private PlayerManager playerManager;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    //当前播放内容的索引
    private int currentPosition = 0;
    private View loadingView;
    private NewsCenterErrorView errorView;
    private ViewStub guideStub;
    /**
     * Stays -1 until read from the extras, or set to 2122 on a push launch; passed to the adapter
     * and to every duration report.
     */
    private int channelId = -1;
    /**
     * Defaults to 1 and is replaced by module.moduleId when a module is known; also passed to the
     * detail request and the ad loader.
     */
    private int moduleId = 1;

    //用户滑动状态
    private ScrollState scrollState = ScrollState.SCROLL_IDEL;
    // 视频详情数据list
    private static ArrayList<VideoItem> videoList = new ArrayList<>();
    // 视频详情的source
    private String source;
    /**
     * Registered in initData and unregistered in onDestroy; turns each sync broadcast into an
     * adapter refresh.
     */
    private SyncReceiver syncReceiver;
    // 请求更多广告时, 是否来自推送入口
    private boolean isPushLaunch = false;
    // 视频详情contentId
    private long contentId;

    /**
     * Comes from the extras on a list launch, where it may be null, or from ModuleInfo.getDefault
     * on a push launch.
     */
    private ModuleInfo module;

    /**
     * Created in initData; fed downward-scroll and scroll-idle events, and puts ads in through
     * adInsertListener.
     */
    private LoadMoreController loadMoreController;
    /**
     * Only created on a push launch, so loadNativeAds does nothing on a list launch.
     */
    private NativeAdLoader nativeAdLoader;
    /**
     * Reset on each new exposure; the leave callbacks subtract it from the current time to get the
     * stay duration.
     */
    private long itemShowStartTime = System.currentTimeMillis();
    // Whether any item was exposed yet; the item the screen opens on is current before that
    private boolean anyItemExposed = false;

    /**
     * 待滚动到的位置
     */
    public int pendingScrollPosition;


    /**
     * Posted by onPageSettled after an ad settles and cancelled in onAdItemLeave; scrolls to the
     * stored next position, then queues playback there.
     */
    Runnable autoSlideTask = new Runnable() {
        @Override
        public void run() {
            recyclerView.smoothScrollToPosition(pendingScrollPosition);
            scheduleAutoSlide(pendingScrollPosition);
        }
    };

    LoadMoreController.Listener adInsertListener = new LoadMoreController.Listener() {

        // Returns true for a position outside the adapter, false when that slot is missing or
        // already an ad, and true after inserting.
        @Override
        public boolean onInsertAd(int insertAtPosition, NativeAd nativeAd) {

            if(insertAtPosition >= adapter.getItemCount() || insertAtPosition < 0){
                return true;
            }
            // 插入位置的item
            VideoItem item = adapter.getItems().get(insertAtPosition);
            if (item == null || item instanceof AdItem) {
                return false;
            }
            //构造广告Content
            AdContent adContent = new AdContent();
            adContent.nativeAd = nativeAd;

            //创建AdItem
            AdItem adItem = new AdItem(adContent);
            // Inserting into the shared list moves the item at that index and all later ones down
            // by one, e.g. an ad at 5 moves the old item 5 to index 6. The whole adapter is then
            // refreshed, not just one row.
            videoList.add(insertAtPosition, adItem);
            adapter.setItems(videoList);
            adapter.notifyDataSetChanged();
            return true;

        }
    };


    /**
     * The list itself is not packed into the intent; initData reads these same extra keys and
     * finds the item in the static list, which must already be filled.
     */
    public static Intent createIntent(Context context, VideoItem item, int channelId, ModuleInfo module) {
        Intent intent = new Intent(context, VideoPortraitPlayActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("extra_selected_video", item);
        extras.putInt("extra_channel_id", channelId);
        if (module != null) {
            extras.putSerializable("extra_module", module);
        }
        intent.putExtras(extras);
        return intent;
    }

    /**
     * The stored flag is set right after inflating, so the guide shows only on the first launch
     * that gets here; the stub can be inflated only once. The guide layer is hidden after 3000 ms.
     */
    private void showGuideIfNeeded() {
        if (!SpUtils.getBoolean(this, "v_p_p_g_s", false)) {
            guideStub.inflate();
            SpUtils.putBoolean(this, "v_p_p_g_s", true);
            View v = findViewById(R.id.thanos_iv_guide_up);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.thanos_anim_video_gesture_up);
            v.startAnimation(anim);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View view = findViewById(R.id.rl_guide);
                    view.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }


    /**
     * Push launches get more ads appended; other launches ask PlayerUtils for more items of the
     * current channel.
     */
    private void requestMoreData() {
        // 推送入口, 请求广告插入视频列表中
        if (isPushLaunch) {
            loadNativeAds();
        } else {
            //请求更多内容
            PlayerUtils.loadMore(VideoPortraitPlayActivity.this, channelId);
        }
    }

    /**
     * Passes the shared static list to the adapter; called after each change to that list.
     */
    private void refreshAdapter() {
        adapter.setItems(videoList);
    }


    /**
     * Replaces the contents but keeps the same list object, which the adapter may still hold.
     */
    public static void setVideoList(List<VideoItem> videoItems) {
        videoList.clear();
        videoList.addAll(videoItems);
    }

    private void loadNativeAds() {
        if (nativeAdLoader != null) {
            // 2122 is the same channel id that initData sets on a push launch.
            nativeAdLoader.loadAds(2122, new NativeAdLoader.Listener() {

                @Override
                public void onAdsLoaded(final List<VideoItem> adItems, final int status) {

                    // The callback may arrive on any thread, so the list is changed and the
                    // adapter refreshed on the UI thread. The ads are appended to the end.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoList.addAll(adItems);
                            refreshAdapter();
                        }
                    });
                }
            });
        }
    }

    // 获取视频详情
    private void loadVideoDetail() {
        // The error view calls this method again when clicked, so each retry hides the error and
        // shows loading first.
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        VideoApi.fetchDetail(getApplicationContext(), new VideoApi.Request(contentId, false,
                moduleId), new VideoApi.Callback<DetailResponse>() {
            @Override
            public void onError(Exception e) {
                // A failed request is handled like an empty one, so the error view appears.
                showDetail(null);
            }

            @Override
            public void onProgress(DetailResponse response) {
            }

            @Override
            public void onSuccess(DetailResponse response) {
                // A null or empty response shows the error view, from which the user can retry.
                if (response != null && response.content instanceof DetailContent) {
                    showDetail((DetailContent) response.content);
                } else {
                    showDetail(null);
                }
            }

            private void showDetail(final DetailContent detail) {
                // Runs on the main executor because the list and views may only be changed there.
                // Example: [ad A, video v1, ad B] becomes [detail, A, B].
                ThreadUtils.post(new Callable<Object>() {
                    @Override
                    public Object call() {
                        loadingView.setVisibility(View.GONE);
                        if (detail != null) {
                            // A detail load replaces the videos with one item and plays from
                            // position 0; ads that came in before it stay behind it.
                            for (Iterator<VideoItem> it = videoList.iterator(); it.hasNext(); ) {
                                if (!(it.next() instanceof AdItem)) {
                                    it.remove();
                                }
                            }
                            videoList.add(0, new DetailVideoItem(detail));
                            // The detail item is now at index 0, so playback restarts there. The
                            // guide is not shown on this path.
                            currentPosition = 0;
                            refreshAdapter();
                            // 重新启动播放视频
                            restoreScrollPosition(false);
                        } else {
                            errorView.setVisibility(View.VISIBLE);
                        }
                        return null;
                    }
                }, ThreadUtils.MAIN_EXECUTOR);
            }
        });
    }

    private void scheduleAutoSlide(int position) {

        // The message is obtained before removeMessages, so only the earlier pending play is
        // dropped. Exposures at 3 then 4 within 800 ms lead only to playAt(4).
        Message msg = handler.obtainMessage(1, position, 0);
        handler.removeMessages(1);
        handler.sendMessageDelayed(msg, 800);

    }

    private void restoreScrollPosition(boolean isShowGuide) {
        // Jumps without animation; the play request is posted so it runs after the jump is laid
        // out and the row has a view holder.
        recyclerView.scrollToPosition(currentPosition);

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                scheduleAutoSlide(currentPosition);
            }
        });


        if (isShowGuide) {
            showGuideIfNeeded();
        }
    }

    /**
     * 追加视频数据并通知页面刷新
     *
     * @param context
     * @param videoItems
     */
    public static void notifyDataSync(Context context, List<VideoItem> videoItems) {
        // Appends to the shared list and sends a broadcast limited to this app's package, which
        // SyncReceiver turns into an adapter refresh.
        videoList.addAll(videoItems);

        Intent intent = new Intent("action_sync_data");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The first play keeps the source set in initData ("push" or "news_center_list");
            // every later play is tagged as a slide.
            playAt(msg.arg1);
            source = "detail_page_slide";

        }
    };

    /**
     * The position is recorded even when no player holder is bound there, such as an ad row or a
     * row not laid out yet; then nothing plays.
     */
    private void playAt(int position) {
        this.currentPosition = position;
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof VideoAdapter.PlayerViewHolder) {
            VideoAdapter.PlayerViewHolder holder = (VideoAdapter.PlayerViewHolder) viewHolder;
            PortraitVideoPlayerView playerView = holder.playerView;

            playerView.setMediaPlayer(playerManager);
            playerView.setUrl(adapter.getUrl(position));
            playerView.setSource(source);

        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.thanos_activity_portrait_video_detail;
    }

    @Override
    protected int getCustomLayoutId() {
        return 0;
    }

    @Override
    protected void initViews() {
        errorView = findViewById(R.id.thanos_protrait_news_error_view);
        guideStub = findViewById(R.id.thanos_protrait_vsGuide);
        recyclerView = findViewById(R.id.thanos_protrait_recyclerview);
        //滚动管理
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Detached children are recycled, so their holders and players can be reused.
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);

        // 获取到container高度
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the height is passed only once, after the first layout.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                adapter.setViewportHeight(recyclerView.getHeight());
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                final int completelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // Load-more is checked only when scrolling stops after a downward scroll, using
                // the last fully visible row.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollState == ScrollState.SCROLL_DOWN) {
                    loadMoreController.onScrollIdle(completelyVisibleItemPosition, adapter.getItemCount(),
                            adInsertListener);

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                //如果当前位置，不再显示范围，则移除
                if (first != currentPosition && last != currentPosition) {
                    //移除不需要播放的item
                    playerManager.detach();
                }

                //如果上滑dy为负
                if (dy < 0) {
                    // dy is negative when content moves back toward earlier items and positive
                    // toward later ones; a dy of 0 leaves the state as it was.
                    scrollState = ScrollState.SCROLL_UP;
                } else if (dy > 0) {
                    //如果下滑dy为正
                    scrollState = ScrollState.SCROLL_DOWN;
                    loadMoreController.onScrollDown();

                }
            }
        });
        loadingView = findViewById(R.id.thanos_protrait_pbLoading);

        WebView webView = findViewById(R.id.thanos_protrait_webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links UrlUtils can open go to its handler and are not loaded in the WebView.
                if (UrlUtils.canHandle(url)) {
                    UrlUtils.open(VideoPortraitPlayActivity.this, url, false, 0, 0);
                    return true;
                }
                // Only links UrlUtils cannot handle are passed on to the default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        View ivBack = findViewById(R.id.thanos_protrait_iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back click is reported after finish has been requested.
                finish();
                ReportHelper.reportBackClick();
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVideoDetail();
            }
        });

        recyclerView.setHasFixedSize(true);
        adapter = new VideoAdapter(this);
        adapter.setWebView(webView);
        //回调监听
        adapter.setListener(new VideoAdapter.Listener() {
            @Override
            public void onAdItemLeave(int position) {

                // A pending auto-slide is cancelled for any ad leaving, even one that is not the
                // current row.
                handler.removeCallbacks(autoSlideTask);

                // A leave for a row that is no longer current is ignored, so a duration is
                // reported only for the row that was last exposed.
                if (currentPosition != position) {
                    return;
                }
                if (position < 0 || position >= adapter.getItemCount()) {
                    return;
                }

                // 广告内容
                Content content = adapter.getItems().get(position).content;
                long stayTime = System.currentTimeMillis() - itemShowStartTime;
                ReportHelper.reportShowDuration("ad_item_show_duration", content, channelId, stayTime, module);
            }


            /**
             * @param nextPosition 下一个广告和视频的位置
             */
            @Override
            public void onPageSettled(int position, int nextPosition) {
                if (position < 0 || position >= adapter.getItemCount()) {
                    return;
                }
                // 广告内容
                AdContent adContent = (AdContent) adapter.getItems().get(position).content;
                // 广告的type
                AdType adType = adContent.nativeAd.getAdType();
                // 待滚动位置
                pendingScrollPosition = nextPosition;

                //自动滚动
                if (adType == AdType.AD_TYPE_IMAGE) {
                    // Image ads wait 10 s before sliding on; all other ad types wait 30 s.
                    handler.postDelayed(autoSlideTask, 10000);
                } else {
                    handler.postDelayed(autoSlideTask, 30000);
                }
            }

            @Override
            public void onPageNext(int position) {
                // Scrolls with animation and queues playback at the target after the usual 800 ms
                // delay.
                recyclerView.smoothScrollToPosition(position);
                scheduleAutoSlide(position);
            }

            @Override
            public void onVideoItemLeave(int position) {

                //如果视频播放滑动的时候，当前位置已经发生了改变
                if (currentPosition != position) {
                    return;
                }
                if (position < 0 || position >= adapter.getItemCount()) {
                    return;
                }
                //获取视频内容
                Content content = adapter.getItems().get(position).content;
                // 获取到停留的时长
                long stayTime = System.currentTimeMillis() - itemShowStartTime;
                ReportHelper.reportShowDuration("video_item_show_duration", content, channelId,
                        stayTime, module);
            }

        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void initData() {
        //创建playerManager
        playerManager = new PlayerManager();
        //初始化loadmoreController
        loadMoreController = new LoadMoreController(this, 8);
        ExposureTracker exposureTracker = new ExposureTracker(80, true, new ExposureListener() {
            @Override
            public void onExposed(int visibleItemPosition) {
                //曝光回调,当前view展示在用户视线中时.
                if (currentPosition == visibleItemPosition && anyItemExposed) {
                    return;
                }
                if (visibleItemPosition < 0 || visibleItemPosition >= adapter.getItemCount()) {
                    return;
                }
                //当前位置的内容
                Content content = adapter.getItems().get(visibleItemPosition).content;
                // For an ad, the link of the row before it is reported instead, e.g. an ad at 3
                // reports item 2; an ad at 0 reports nothing.
                if (content instanceof AdContent) {
                    final int preItem = visibleItemPosition - 1;
                    if (preItem >= 0 && visibleItemPosition < adapter.getItemCount()) {
                        Content preContent = adapter.getItems().get(preItem).content;
                        //上报内容
                        PlayerUtils.reportViewed(VideoPortraitPlayActivity.this.getApplicationContext(), preContent.link);
                    }
                } else {
                    //上报已观看的内容
                    PlayerUtils.reportViewed(VideoPortraitPlayActivity.this.getApplicationContext(), content.link);
                }
                // Starts the stay timer used by the leave callbacks, then queues playback of this
                // row.
                itemShowStartTime = System.currentTimeMillis();
                anyItemExposed = true;
                scheduleAutoSlide(visibleItemPosition);
                int totalCount = adapter.getItemCount();
                //滑到倒数几个在去请求更多内容
                if (totalCount > 4 && visibleItemPosition >= (totalCount - 4)) {
                    requestMoreData();
                }

            }
        });
        exposureTracker.attachToRecyclerView(recyclerView);
        // 注册广播接收器
        syncReceiver = new SyncReceiver(this);
        // Registered before the launch type is known, so sync broadcasts refresh the adapter on
        // both paths.
        registerReceiver(syncReceiver, new IntentFilter("action_sync_data"));

        Intent intent = getIntent();
        // 是否来自推送入口
        if ("thanos_action_click_push_notify".equals(intent.getAction())) {
            module = ModuleInfo.getDefault();
            moduleId = module.moduleId;

            // Without the extra the id is 0, and the detail request is still made with it.
            contentId = intent.getLongExtra("extra_push_content_id", 0);
            channelId = 2122;

            loadVideoDetail();
            source = "push";
            isPushLaunch = true;

            // 点击通知后触发一次广告请求
            nativeAdLoader = new NativeAdLoader(this, moduleId);
            loadNativeAds();

            adapter.setChannelId(channelId);
            // Returns before the list path, so isPushLaunch stays true and later load-more
            // requests fetch ads.
            return;
        }
        // A list launch needs the static list filled beforehand; an empty list closes the screen.
        if (videoList.isEmpty()) {
            finish();
            return;
        }
        // Without extras, no items are set on the adapter and currentPosition stays 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            VideoItem videoItem = (VideoItem) extras.getSerializable("extra_selected_video");
            channelId = extras.getInt("extra_channel_id", -1);
            module = (ModuleInfo) extras.getSerializable("extra_module");

            //将adapter设置为video列表
            adapter.setItems(videoList);
            //当前视频详情的索引
            currentPosition = videoList.indexOf(videoItem);
            if (currentPosition == -1) {
                currentPosition = 0;
            }

            source = "news_center_list";

            if (module != null) {
                moduleId = module.moduleId;
            }
            //定位到当前视频
            restoreScrollPosition(true);
        }

        isPushLaunch = false;
        adapter.setChannelId(channelId);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(syncReceiver);
        // Drops the pending play messages and any queued auto-slide so neither runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        // Clearing the shared static list keeps a later launch from seeing these items.
        videoList.clear();
        adapter.setItems(new ArrayList<VideoItem>());
        // A playing player is paused before release; the field is then set to null.
        if (playerManager.isPlaying()) {
            playerManager.pause();
        }
        playerManager.release();
        playerManager = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ReportHelper.reportPause(module);

    }

    @Override
    protected void onResume() {
        super.onResume();
        ReportHelper.reportResume();
    }

    /**
     * Set from the sign of dy in onScrolled.
     */
    public enum ScrollState {
        SCROLL_DOWN, SCROLL_UP, SCROLL_IDEL
    }

    /**
     * Static nested class holding the activity passed in; onDestroy unregisters it.
     */
    static class SyncReceiver extends BroadcastReceiver {
        private VideoPortraitPlayActivity activity;

        public SyncReceiver(VideoPortraitPlayActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the sync action triggers a refresh; any other action is ignored.
            if ("action_sync_data".equals(intent.getAction())) {
                activity.refreshAdapter();
            }
        }
    }

}
