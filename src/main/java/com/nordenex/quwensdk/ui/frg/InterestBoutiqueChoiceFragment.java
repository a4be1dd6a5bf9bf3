/*
 * Shows one category's feed of items in a pull-to-refresh list that sits inside a paged parent,
 * with an optional sub-category header, inline video playback and native ads placed at fixed
 * steps. Data comes from requestBoutiqueData, or from the page-1 preference cache, and passes
 * through handleBoutique and showBoutique into the adapter and cachedItems. Display is held back
 * while the parent pager scrolls or shows another page. Row actions arrive through onItemAction,
 * which sends them to tracking, voting, link checking, the detail screen or playVideo. One
 * ExoVideoController and one player view are created lazily and moved between rows, the detail
 * screen and a full-screen activity; the lifecycle methods, a broadcast receiver and two flags
 * decide when that player pauses, is released or is put back into a row.
 */
package com.nordenex.quwensdk.ui.frg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvaza.android.utils.AppUtils;
import com.jalvaza.android.utils.NetworkUtils;
import com.jalvaza.android.utils.ObjectUtils;
import com.jalvaza.android.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.nordenex.base.fragment.BaseRecyclerAdapter;
import com.nordenex.base.http.JsonCallback;
import com.nordenex.base.http.JsonUtils;
import com.nordenex.base.model.response.BaseResponse;
import com.nordenex.base.log.Logger;
import com.nordenex.hepaiandroid.libpulltorefresh.PullToRefreshLayout;
import com.nordenex.quwensdk.EventTracker;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.api.ApiConfig.ApiPaths;
import com.nordenex.quwensdk.config.AdConfig;
import com.nordenex.quwensdk.model.bean.request.ThumbUpRequest;
import com.nordenex.quwensdk.model.bean.request.VoteRequest;
import com.nordenex.quwensdk.model.bean.response.BoutiqueResponse;
import com.nordenex.quwensdk.model.bean.response.CategoryInfo;
import com.nordenex.quwensdk.model.bean.response.DynamicItem;
import com.nordenex.quwensdk.model.bean.response.MediaInfo;
import com.nordenex.quwensdk.model.bean.response.WebLinkInfo;
import com.nordenex.quwensdk.ui.act.ContentActivity;
import com.nordenex.quwensdk.ui.act.FullScreenVideoActivityNew;
import com.nordenex.quwensdk.ui.adapter.InterestBoutiqueAdapter;
import com.nordenex.quwensdk.ui.adapter.InterestBoutiqueHeaderAdapter;
import com.nordenex.base.fragment.BaseListFragment;
import com.nordenex.quwensdk.ui.dialog.ConfirmDialog;
import com.nordenex.quwensdk.ui.dialog.MessageDialog;
import com.nordenex.quwensdk.ui.listener.ItemActionListener;
import com.nordenex.quwensdk.ui.listener.WebCheckCallback;
import com.nordenex.quwensdk.ui.widgets.DividerItemDecoration;
import com.nordenex.quwensdk.ui.widgets.InnerRecyclerView;
import com.nordenex.quwensdk.ui.widgets.SafeLinearLayoutManager;
import com.nordenex.quwensdk.utils.VideoStatistics;
import com.heyu.ijkplayer.libexoplayer.exoplayer.event.VideoEvent;
import com.heyu.ijkplayer.libexoplayer.exoplayer.listener.OnFullScreenListener;
import com.heyu.ijkplayer.libexoplayer.exoplayer.listener.OnShareClickListener;
import com.heyu.ijkplayer.libexoplayer.exoplayer.widget.ExoVideoController;
import com.qq.e.ads.cfg.BrowserType;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Rows are DynamicItem data positions. When the adapter has a header, adapter positions are one
 * higher, so several methods below shift an index by one to convert between the two.
 */
public class InterestBoutiqueChoiceFragment extends BaseListFragment implements ItemActionListener {

    /**
     * Event code that handleBoutique sends when a page arrives while no sub-tag has been picked.
     */
    private static int SHOW_EVENT_CODE = 701;
    public static int AD_START_POSITION = 2; // 第一个广告的起始位置
    public static int AD_STEP_SMALL = 3; // 广告间隔
    /**
     * Index of this fragment's page in the parent DiscoverMainFragment. It is compared with
     * getCurPage() to tell whether this page is on screen, and it also picks the ad layout in
     * showBoutique.
     */
    private int categoryPosition;

    /**
     * Read from the arguments with a default of 1 and sent as "from" in the request; positionFrom
     * is read the same way and sent as "pos1".
     */
    private int fromType;
    private int positionFrom;

    private CategoryInfo categoryInfo;
    private String categoryTitle;

    /**
     * tagClass and subClass are request parameters, event fields and parts of cacheKey(). subClass
     * changes when the user picks a sub-tag.
     */
    private String tagClass = "";
    private String subClass = "";
    // 子分类的位置，作为请求参数pos2上传
    private String subTagPosition = "";

    private InterestBoutiqueAdapter adapter; //适配器

    private FrameLayout headerContainer; //头部容器
    private View headerView; //头部View
    private SafeLinearLayoutManager layoutManager;
    private FrameLayout headerSpacer;

    /**
     * True only when initHeaderRecycler built the sub-category header; onScrolled moves headerView
     * only in that case.
     */
    private boolean headerShown; //头部是否显示


    // 上一次视频播放的position
    private int lastPlayingPosition;
    // 当前播放的动态
    private DynamicItem currentDynamic;
    //当前播放的视频
    private View videoView;

    //视频控制器
    private ExoVideoController videoController;

    //正在播放视频的View
    private View playingItemView;
    //正在播放视频的position
    private int playingPosition;
    /**
     * A single receiver instance, registered both with the context and with LocalBroadcastManager,
     * so releaseReceivers() must unregister it from both.
     */
    private VideoStateReceiver videoReceiver;

    /**
     * Lets openLinkItem run only one link check at a time.
     */
    private boolean canCheckLink = true;

    private com.quwen.volley.n pendingRequest;

    /**
     * Hides the floating header container until onScrolled pins the header into it. When the
     * arguments mark the screen as opened from discover, the toolbar shows the category name and
     * its navigation button; this reads categoryInfo, so it needs the category argument.
     */
    private void initHeader(View view) {
        headerContainer = (FrameLayout) findView(view, R.id.frl_boutique_choice_header_temp);
        headerContainer.setVisibility(View.GONE);

        if (getArguments().getBoolean("INTEREST_BOUTIQUE_CHOICE_FROM_DISCOVER")) {
            getToolbarAction().setTitle(categoryInfo.getName());
            getToolbarAction().setNavigationVisibility(View.VISIBLE);
        }

    }

    long createdTime;


    /**
     * The receiver is registered before the arguments are read, so it is registered even without
     * arguments. When the category has sub-categories, the first one's subClass becomes the
     * default and pos2 starts as "-1", which handleBoutique treats as "no sub-tag chosen".
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createdTime = System.currentTimeMillis();
        Bundle args = getArguments();
        registerReceivers();
        if (!ObjectUtils.isNull(args)) {
            categoryPosition = args.getInt("INTEREST_BOUTIQUE_CHOICE_ITEM_POSITION", 0);
            categoryInfo = args.getParcelable("INTEREST_BOUTIQUE_CHOICE_CATEGORY_INFO");

            fromType = args.getInt("INTEREST_BOUTIQUE_CHOICE_FROM", 1);
            positionFrom = args.getInt("INTEREST_BOUTIQUE_CHOICE_POSITION", 1);
            categoryTitle = categoryInfo.getTitle();

            if (ObjectUtils.isNotNull(categoryInfo)) {
                tagClass = categoryInfo.getTagClass();

                // A category without sub-categories keeps subClass and subTagPosition empty, so
                // its cache key is the prefix plus tagClass alone.
                if (ObjectUtils.isNotNull(categoryInfo.getSubCategories()) && categoryInfo.getSubCategories().size() > 0) {
                    subClass = categoryInfo.getSubCategories().get(0).getSubClass();
                    subTagPosition = "-1";
                }
            }

            page = 1;
        }
    }

    /**
     * The content view is inflated only once and kept when the view is recreated; onDestroyView
     * detaches it from its parent so this method can return the same view again. It starts out
     * GONE.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_interest_boutique_choice_item, null);
            contentView.setVisibility(View.GONE);
        }
        return contentView;
    }

    View contentView;

    /**
     * Extends the base no-network view so its retry button starts again from page 1, stops and
     * releases any player, and forces a network request instead of using cachedItems.
     */
    @Override
    protected View onCreateInvalidNetworkView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateInvalidNetworkView(inflater, container, savedInstanceState);

        view.findViewById(R.id.btn_invalid_network).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                if (videoController != null) {
                    videoController.pause();
                    videoController.release();
                }
                refreshData(true);
            }
        });
        return view;
    }


    /**
     * Pauses only when the fragment becomes hidden; showing it again does not resume playback.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (videoController != null) {
                videoController.pause();
            }
        }
    }

    /**
     * Order matters here. initHeader sets headerContainer, the scroll listener reads headerShown
     * and the header views, and initHeaderRecycler adds its header to this.adapter, which must
     * already exist. refreshData(false) then shows cachedItems if there are any and otherwise
     * requests page 1.
     */
    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        initHeader(view);
        initScrollListeners();
        initRecyclerListeners(view);
        initHeaderRecycler();
        setStatus(10001);

        refreshData(false);
    }

    /**
     * true forces a network request; false prefers the in-memory cachedItems through
     * showCachedOrRequest.
     */
    private void refreshData(boolean load) {
        Logger.d("refresh data --- > " + load);
        if (load) requestBoutiqueData();
        else showCachedOrRequest();
    }

    private void initRecyclerListeners(View view) {
        // Rows are recycled while the single player view moves between them. On attach, every
        // video row gets its cover (rel_video_bg) back, and the playing row hides it again while
        // the controller is playing or paused.
        getRecyclerView().addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                View rel_video_bg = view.findViewById(R.id.rel_video_bg);
                FrameLayout frl_video = (FrameLayout) view.findViewById(R.id.frl_video);
                if (rel_video_bg != null && frl_video != null && videoController != null) {
                    rel_video_bg.setVisibility(View.VISIBLE);
                    // playingPosition is an adapter position with the header counted, so it
                    // matches getChildAdapterPosition.
                    if (getRecyclerView().getChildAdapterPosition(view) == playingPosition) {
                        //重做播放视频的图标显示
                        frl_video.removeAllViews();
                        if (videoController != null && (videoController.isPlaying() || videoController.getPlayState() == ExoVideoController.STATE_PAUSED)) {
                            rel_video_bg.setVisibility(View.GONE);
                        }
                        // Only a paused player is put back into this frame; a player in any other
                        // state stays out of it.
                        if (videoController.getPlayState() == ExoVideoController.STATE_PAUSED) {
                            if (videoView.getParent() != null) {
                                ((ViewGroup) videoView.getParent()).removeAllViews();
                            }
                            frl_video.addView(videoView);
                        }
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // When the playing row is detached, its frame is emptied and the controller is
                // stopped and released, so scrolling the playing row out of view ends playback.
                if (getRecyclerView().getChildAdapterPosition(view) == playingPosition) {
                    FrameLayout frl_video = (FrameLayout) view.findViewById(R.id.frl_video);
                    if (frl_video != null) frl_video.removeAllViews();
                    if (videoController != null) {
                        videoController.stop();
                        videoController.release();
                    }
                }
            }
        });
    }

    /**
     * 播放视频
     *
     * @param position
     */
    private void playVideo(DynamicItem dynamicItem, int position) {
        EventTracker.getInstance().track(802, "" + dynamicItem.getId(), tagClass, subClass);
        if (ObjectUtils.isNull(dynamicItem)) return;
        currentDynamic = dynamicItem;
        // The player view and controller are built once and reused for later rows; after that,
        // each call changes only the cover, title and URL.
        if (ObjectUtils.isNull(videoView) || ObjectUtils.isNull(videoController)) {
            videoView = View.inflate(getActivity(), R.layout.simple_player_view_player, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoView.setLayoutParams(params);
            videoController = new ExoVideoController(getActivity(), videoView);
            videoController.setTitle(dynamicItem.getTitle()).setStartPosition(0).setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE).setLooping(false)
                    .setShowTitle(true).setShowBack(true).setShowProgress(true).setAutoHide(false).setShowFullScreen(true)
                    .setShowTime(true).setShowShare(true).setGestureEnabled(true).setOnFullScreenListener(fullScreenListener)
                    .setOnShareClickListener(shareClickListener);
            // The adapter receives the same controller instance that this fragment keeps.
            adapter.setVideoController(videoController);
            videoController.setOnVideoEventListener(videoListener);
        }
        videoController.setCover(dynamicItem.getCover());
        // Example: tapping the third data row (position 2) with a header plays in adapter row 3,
        // because the header takes adapter position 0.
        if (adapter.hasHeader()) {
            position++;
        }
        this.playingPosition = position;
        //如果播放的position和上次播放的position不相等 重置播放器
        if (position != lastPlayingPosition && videoController.isPlaying()) {
            // A different row stops the old video only while it is still playing; a paused old
            // video is not stopped here.
            videoController.stop();
            videoController.release();
        }
        // After any video event, lastPlayingPosition is -1 (see videoListener) and this branch is
        // skipped. The removal just below still frees videoView from its old frame.
        if (lastPlayingPosition != -1) {//取消上次播放的View的播放按钮
            ViewGroup lastViewGroup = (ViewGroup) videoView.getParent();
            if (lastViewGroup != null) {
                lastViewGroup.removeAllViews();
                View lastViewGroupParent = (View) lastViewGroup.getParent();
                if (lastViewGroupParent != null && lastViewGroupParent.findViewById(R.id.rel_video_bg) != null) {
                    lastViewGroupParent.findViewById(R.id.rel_video_bg).setVisibility(View.VISIBLE);
                }
            }

        }
        if (videoView.getParent() != null) {
            ((ViewGroup) videoView.getParent()).removeAllViews();
        }
        // findViewHolderForAdapterPosition looks only among the rows that are currently laid out;
        // the tapped row is found there by its adapter position.
        RecyclerView.ViewHolder viewHolder = getRecyclerView().findViewHolderForAdapterPosition(playingPosition);
        playingItemView = viewHolder.itemView;
        if (videoView != null && videoController != null) {
            //隐藏播放视频的图标
            playingItemView.findViewById(R.id.rel_video_bg).setVisibility(View.GONE);
            //重做播放视频的图标显示
            FrameLayout frl_video = (FrameLayout) playingItemView.findViewById(R.id.frl_video);
            frl_video.removeAllViews();
            frl_video.addView(videoView);
            // If the item has no media, the player view is placed in the row with the cover
            // hidden, but nothing plays.
            MediaInfo info = getFirstMedia(dynamicItem);

            if (ObjectUtils.isNotNull(info)) {
                // Each play starts from the beginning with retries reset. bindPageScrollStop is
                // called here, so its listener is added only after a video has actually started.
                videoController.seekTo(0);
                videoController.setTitle(dynamicItem.getTitle());
                videoController.setRetryCount(0);
                videoController.play(info.getUrl());
                bindPageScrollStop();
                VideoStatistics.reportPlay(getActivity(), info.getId(), videoController.getPlayer());
            }
        }
        // Remembered so the next call can tell whether a different row is starting.
        lastPlayingPosition = playingPosition;
    }

    /**
     * Picks the first media by item type: type 7 reads the content's list and type 8 reads the
     * live's list. Every other case, including type 7 or 8 whose nested list is missing or empty,
     * falls back to the item's own list. Example: a type 7 item with an empty content list and two
     * own media returns its first own media. Returns null when no list has entries.
     */
    private MediaInfo getFirstMedia(DynamicItem dynamicItem) {
        MediaInfo mediaInfo = null;
        if (dynamicItem.getType() == 7 && dynamicItem.getContent() != null && dynamicItem.getContent().getMediaList() != null
                && dynamicItem.getContent().getMediaList().size() > 0) {
            mediaInfo = dynamicItem.getContent().getMediaList().get(0);
        } else if (dynamicItem.getType() == 8 && dynamicItem.getLive() != null && dynamicItem.getLive().getMediaList() != null
                && dynamicItem.getLive().getMediaList().size() > 0) {
            mediaInfo = dynamicItem.getLive().getMediaList().get(0);
        } else if (dynamicItem.getMediaList() != null && dynamicItem.getMediaList().size() > 0) {
            mediaInfo = dynamicItem.getMediaList().get(0);
        }
        return mediaInfo;
    }

    /**
     * Sends tracking event 7 with the item and user ids, and only while attached to an activity.
     */
    private void trackUpAction(int position, DynamicItem dynamicItem) {
        if (!ObjectUtils.isNull(getActivity())) {

            EventTracker.getInstance().track(getActivity(), 7, "" + dynamicItem.getId(), "" + dynamicItem.getUserId());
        }
    }

    /**
     * Only sends tracking event 3 with the item and user ids, while attached to an activity; the
     * userinfo action sends the same event.
     */
    private void openLink(DynamicItem dynamicItem) {
        if (!ObjectUtils.isNull(getActivity())) {

            EventTracker.getInstance().track(getActivity(), 3, "" + dynamicItem.getId(), "" + dynamicItem.getUserId());
        }
    }

    /**
     * Hands the shared controller to DynamicDetailFragment through a static setter, then starts
     * ContentActivity with request code 1998; onActivityResult releases the controller for that
     * code.
     */
    private void openDetail(DynamicItem dynamicItem) {
        final FragmentActivity activity = getActivity();
        if (ObjectUtils.isNull(activity) || ObjectUtils.isNull(dynamicItem)) return;
        // fullScreenPlaying keeps onPause from pausing the player handed to the detail screen.
        // returningFromFullScreen is set to false so state broadcasts that come back from the detail
        // screen are ignored.
        fullScreenPlaying = true;
        returningFromFullScreen = false;
        // Brings back the cover on the row that was playing before the detail screen opens.
        if (playingItemView != null) {
            View rel_video_bg = playingItemView.findViewById(R.id.rel_video_bg);
            if (ObjectUtils.isNotNull(rel_video_bg)) {
                rel_video_bg.setVisibility(View.VISIBLE);
            }
        }
        Intent detailIntent = new Intent(activity, ContentActivity.class);
        detailIntent.putExtra("FRG_NAME", DynamicDetailFragment.class.getName());
        EventTracker.getInstance().track(801, "" + dynamicItem.getId(), tagClass, subClass);
        //把播放器给小视频详情页播放
        DynamicDetailFragment.setPlayingVideo(videoController);
        Bundle detailBundle = new Bundle();
        detailBundle.putString("DYNAMIC_ID", dynamicItem.getId());
        detailBundle.putParcelable("DYNAMIC_INFO", dynamicItem);
        detailBundle.putBoolean("INTEREST_CIRCLE_DYNAMIC", true);
        detailBundle.putBoolean("INTEREST_FORM_CIRCLE_DYNAMIC", true);

        // The detail screen gets whether the video was playing and its current position. The
        // controller is released when the opened item is not currentDynamic (compared by
        // reference) and also in simple mode; that cast needs the grandparent fragment to be a
        // QuwenFragment.
        if (videoController != null) {
            detailBundle.putBoolean("EXTRA_IS_PLAYING", videoController.isPlaying());
            detailBundle.putInt("EXTRA_CUR_POSITION", videoController.getCurrentPosition());
            //如果打开的动态不是正在播放的动态,就释放播放器
            if (currentDynamic != dynamicItem) {
                videoController.release();
            }
            if (((QuwenFragment) getParentFragment().getParentFragment()).isSimpleMode()) {
                videoController.release();
            }
        }
        detailIntent.putExtra("FRG_BUNDLE", detailBundle);
        startActivityForResult(detailIntent, 1998);
    }

    /**
     * Posts the item's current praise status to the thumb-up endpoint. Both callbacks return false
     * and change neither the item nor the list. getPraise() must not return null.
     */
    private void vote(DynamicItem dynamicItem) {
        if (ObjectUtils.isNull(getActivity()) || ObjectUtils.isNull(dynamicItem)) return;

        ThumbUpRequest request = new ThumbUpRequest();
        request.setDynamicId(dynamicItem.getId());
        request.setStatus(dynamicItem.getPraise().getStatus());

        postForResult(ApiPaths.THUMB_UP_URL, JsonUtils.toJson(request), new JsonCallback(BaseResponse.class) {
            @Override
            public boolean onFailure(int status) {
                return false;
            }

            @Override
            public boolean onSuccess(Object data) {
                return false;
            }
        });
    }

    /**
     * Joins the selected option ids with commas, then posts them for the item to the vote
     * endpoint. Example: ["3","5","9"] gives "3,5,9", and an empty selection gives an empty
     * string.
     */
    private void voteList(DynamicItem dynamicItem) {
        if (ObjectUtils.isNull(getActivity()) || ObjectUtils.isNull(dynamicItem)) return;

        VoteRequest request = new VoteRequest();
        request.setDynamicId(dynamicItem.getId());
        List<String> lists = dynamicItem.getVote().getSelectedOptions();
        String ids = "";
        for (int i = 0; i < lists.size(); i++) {
            ids += lists.get(i);
            if (i != lists.size() - 1) {
                ids += ",";
            }
        }
        request.setOptionIds(ids);
        postForResult(ApiPaths.VOTE_URL, JsonUtils.toJson(request), new JsonCallback(BaseResponse.class) {
            @Override
            public boolean onFailure(int status) {
                return false;
            }

            @Override
            public boolean onSuccess(Object data) {
                return false;
            }
        });
    }

    private void address(DynamicItem dynamicItem) {
        if (ObjectUtils.isNull(getActivity()) || ObjectUtils.isNull(dynamicItem)) return;
    }

    /**
     * 打开外链点
     *
     * @param dynamicItem
     */
    private void openLinkItem(final DynamicItem dynamicItem) {
        // Only the first link of the item is used; with no links, or a null first link, nothing
        // happens.
        if (ObjectUtils.isNull(getActivity()) || ObjectUtils.isNull(dynamicItem)) return;
        if (dynamicItem.getLinks() == null || dynamicItem.getLinks().isEmpty()) return;
        final WebLinkInfo webLinkInfo = dynamicItem.getLinks().get(0);
        if (ObjectUtils.isNull(webLinkInfo)) return;
        final String url = webLinkInfo.getUrl();
        // canCheckLink is set to false before the check starts, and the callback sets it back to
        // true. A tap that arrives while a check is running is ignored.
        if (!canCheckLink) return;
        // When offline, a toast is shown and canCheckLink stays true, so another tap tries again.
        if (!NetworkUtils.isAvailable(getContext())) {
            AppUtils.showToast("网络不给力，请检查网络！");
            return;
        }

        canCheckLink = false;
        checkLinkValid(url, new WebCheckCallback() {
            @Override
            public void onResult(boolean valid) {
                canCheckLink = true;
                // A valid link opens LiveWebFragment in ContentActivity with the URL, the link
                // title and the item's live info. An invalid link shows a dialog naming the link
                // title and URL.
                if (valid) {
                    Intent intent = new Intent(getActivity(), ContentActivity.class);
                    intent.putExtra("FRG_NAME", LiveWebFragment.class.getName());
                    Bundle bundle = new Bundle();
                    bundle.putString("WEB_PAGE_URL", url);
                    bundle.putString("WEB_PAGE_TITLE", webLinkInfo.getTitle());
                    bundle.putSerializable("EXTRA_LIVE_INFO", dynamicItem.getLive());
                    intent.putExtra("FRG_BUNDLE", bundle);
                    startActivity(intent);
                } else {
                    new MessageDialog(webLinkInfo.getTitle() + ":" + url + "是无效链接")
                            .show(getChildFragmentManager());
                }
            }
        });

    }

    /**
     * 切换子分类
     *
     * @param position
     */
    private void onSubTagSelected(int position) {
        /*
         * 记录点击的子分类,重置播放器,修改请求参数后重新请求
         */
        if (ObjectUtils.isNull(getActivity())) return;
        // Nothing happens for a category without sub-categories. position indexes
        // getSubCategories() directly, so a position outside that list throws
        // IndexOutOfBoundsException at get.
        if (ObjectUtils.isNull(categoryInfo) || ObjectUtils.isNull(categoryInfo.getSubCategories())
                || categoryInfo.getSubCategories().size() == 0) return;
        subTagPosition = "" + position;
        // Sent before subClass is replaced, so the event carries the previous sub-class together
        // with the new subTagPosition.
        EventTracker.getInstance().track(702, tagClass, subClass, "" + categoryPosition, subTagPosition);
        if (videoController != null) {
            videoController.pause();
            videoController.release();
        }
        // The new sub-class starts as a fresh first page: the list scrolls to the top, the adapter
        // learns the sub-class, page becomes 1 and status 10001 is set before the request. Old
        // rows stay in the adapter until showBoutique clears them for page 1.
        getRecyclerView().scrollToPosition(0);
        subClass = categoryInfo.getSubCategories().get(position).getSubClass();
        adapter.setSubClass(subClass);
        page = 1;
        setStatus(10001);

        requestBoutiqueData();
    }

    /**
     * Handles actions reported through ItemActionListener; both the list adapter and the header
     * adapter get this fragment as their listener. For detail, the position is stored in
     * detailPosition before the screen opens.
     */
    @Override
    public void onItemAction(ActionType actionType, final DynamicItem dynamicItem, final int position) {
        switch (actionType) {
            case up_action:
                trackUpAction(position, dynamicItem);
                break;
            case more:
                openLink(dynamicItem);
                break;
            case detail:
                detailPosition = position;
                openDetail(dynamicItem);
                break;
            case link:
                openLinkItem(dynamicItem);
                break;
            case vote:
                vote(dynamicItem);
                break;
            case vote_list:
                voteList(dynamicItem);
                break;
            case address:
                address(dynamicItem);
                break;
            case userinfo:
                EventTracker.getInstance().track(getActivity(), 3, "" + dynamicItem.getId(), "" + dynamicItem.getUserId());
                break;
            case share:
                // currentDynamic is set first because onShareClicked reads it.
                currentDynamic = dynamicItem;
                onShareClicked();
                break;
            case sub_tag:
                onSubTagSelected(position);
                break;
            case play_video:
                // On wifi, the video plays straight away. Any other type, including no
                // network, asks first with a confirmation dialog.
                if (ConnectivityManager.TYPE_WIFI == NetworkUtils.getNetworkType(AppUtils.getContext())) {
                    playVideo(dynamicItem, position);
                } else {
                    // On mobile data the dialog asks whether to continue; with no network it asks
                    // the user to check the network. Confirming plays the video in both cases.
                    String message = "";
                    if (NetworkUtils.isAvailable(AppUtils.getContext())) {
                        message = "您正在使用手机流量,是否继续播放视频";
                    } else {
                        message = "网络不可用，请检查网络之后重试！";
                    }
                    ConfirmDialog confirmDialog = new ConfirmDialog(message);
                    confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            playVideo(dynamicItem, position);
                        }
                    });
                    // The dialog is not shown once the child fragment manager is destroyed.
                    if (!getChildFragmentManager().isDestroyed()) {
                        confirmDialog.show(getChildFragmentManager());
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reads currentDynamic, so it must already be set; both the share action and the player's
     * share button come here.
     */
    private void onShareClicked() {
        EventTracker.getInstance().track(getActivity(), 9, "" + currentDynamic.getId(), "" + currentDynamic.getUserId());
    }

    /**
     * 检测连接是否可用
     *
     * @param url
     * @param callback
     */
    public void checkLinkValid(final String url, final WebCheckCallback callback) {
        // Runs one HTTP request on a background thread through AsyncTask; onPostExecute runs on
        // the main thread and passes the result to the callback, which may be null. A URL is valid
        // only for status 200, 301 or 302; any other status, an exception, or a null or empty URL
        // gives false.
        new AsyncTask() {
            protected void notifyResult(Boolean result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            @Override
            protected Boolean doInBackground(Object[] params) {
                return checkUrl((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                // The untyped AsyncTask result is cast back to the Boolean that doInBackground
                // returned.
                notifyResult((Boolean) result);
            }

            protected Boolean checkUrl(Void... params) {
                if (url != null && url.length() > 0) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();
                        int response = connection.getResponseCode();
                        // The connection is closed right after the status code is read; the
                        // response body is never read.
                        connection.disconnect();
                        if (response == 200 || response == 301 || response == 302) {
                            return Boolean.valueOf(true);
                        }
                    } catch (Exception ignored) {
                    }
                    return Boolean.valueOf(false);
                } else {
                    return Boolean.valueOf(false);
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * 初始化滚动监听
     */
    private void initScrollListeners() {
        // When the scroll state changes, the visible range is shifted down by one if there is a
        // header, so the adapter gets data indexes. Example: adapter rows 1 to 4 become items 0 to
        // 3.
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (null != adapter) {
                    int start = ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition();
                    int end = ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findLastVisibleItemPosition();
                    if (adapter.hasHeader()) {
                        start--;
                        end--;
                    }
                    adapter.onScrollStateChanged(newState, start, end);
                    adapter.refreshVisibleItems();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // headerView moves between two parents: headerSpacer, which is the adapter's
                // header row, and headerContainer, a floating overlay. At the top of the list
                // (first fully visible row 0) it goes back into the spacer and the overlay is
                // hidden.
                int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                if (headerShown && firstCompletelyVisibleItemPosition == 0) {
                    headerContainer.removeAllViews();
                    headerContainer.setVisibility(View.GONE);
                    headerSpacer.removeAllViews();
                    FrameLayout.LayoutParams headerParmas = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    headerSpacer.addView(headerView, headerParmas);
                } else if (headerShown && dy < -15) {
                    // Scrolling back up by more than 15 pixels in one event pins the header in the
                    // overlay. The spacer gets an empty view as tall as the header, so the rows
                    // keep their offsets.
                    headerContainer.removeAllViews();
                    headerSpacer.removeAllViews();
                    headerContainer.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams headerParmas = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    headerContainer.addView(headerView, headerParmas);
                    headerSpacer.addView(new View(getContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerView.getHeight()));
                } else if (headerShown && dy > 15) {
                    // Scrolling down by more than 15 pixels puts the header back into the list.
                    // Moves of 15 pixels or less in either direction change nothing.
                    headerContainer.removeAllViews();
                    headerSpacer.removeAllViews();
                    headerContainer.setVisibility(View.GONE);
                    FrameLayout.LayoutParams headerParmas = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    headerSpacer.addView(headerView, headerParmas);
                }
            }
        });
        // Adds a vertical divider between the list rows.
        getRecyclerView().addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
    }

    /**
     * Set by the first bindPageScrollStop call, so the page-stop listener is added only once per
     * fragment instance.
     */
    private boolean pageStopBound;

    /**
     * 绑定页面停止状态的监听
     */
    private void bindPageScrollStop() {
        // One listener serves every later play, as it reads the current controller.
        if (pageStopBound) return;
        pageStopBound = true;
        ((DiscoverMainFragment) getParentFragment()).addOnPageStopScrollListener(new DiscoverMainFragment.OnPageStopScrollListener() {
            // The cast needs the parent fragment to be a DiscoverMainFragment. When the pager
            // stops on another page, a video playing here is paused. This listener always returns
            // false, unlike the data listeners below, which return true once they have shown their
            // data.
            @Override
            public boolean onPageStop() {
                if (categoryPosition != ((DiscoverMainFragment) getParentFragment()).getCurPage()) {
                    if (videoController != null && videoController.isPlaying()) {
                        videoController.pause();
                    }
                }
                return false;
            }
        });
    }

    /**
     * 初始化头部
     */
    private void initHeaderRecycler() {
        // Without an activity or without sub-categories, no header is built and headerShown stays
        // false. Otherwise the sub-categories fill a horizontal InnerRecyclerView, preselected on
        // subClass and linked to the outer list and the refresh layout.
        if (ObjectUtils.isNull(getActivity()) || ObjectUtils.isNull(categoryInfo) || ObjectUtils.isNull(categoryInfo.getSubCategories())
                || categoryInfo.getSubCategories().size() == 0) {
            headerShown = false;
            return;
        }
        headerShown = true;

        headerSpacer = new FrameLayout(getContext());
        headerView = View.inflate(getActivity(), R.layout.fragment_interest_boutique_header, null);

        InnerRecyclerView innerRecyclerView = (InnerRecyclerView) findView(headerView, R.id.rcv_interest_boutique_header);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        innerRecyclerView.setLayoutManager(layoutManager);
        // This local adapter hides the field of the same name; the field adapter is used at the
        // end of the method to receive the header.
        InterestBoutiqueHeaderAdapter adapter = new InterestBoutiqueHeaderAdapter(getActivity(), this);
        adapter.setSelectedSubClass(subClass);
        adapter.getItems().clear();
        adapter.getItems().addAll(categoryInfo.getSubCategories());
        innerRecyclerView.setAdapter(adapter);
        innerRecyclerView.setParentRecyclerView(getRecyclerView());
        innerRecyclerView.setParentPullToRefreshLayout(getRefreshLayout());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerSpacer.addView(headerView, params);
        // headerSpacer, not headerView, is the adapter's header, so onScrolled can swap the
        // spacer's child without touching the adapter.
        this.adapter.addHeaderView(headerSpacer);
    }

    /**
     * 多个必须参数上传使用json形式
     */
    private void requestBoutiqueData() {
        // When offline, a toast is shown and loadCachedOrEmpty decides what to display.
        if (!NetworkUtils.isAvailable(getContext())) {
            AppUtils.showToast("网络不给力，请检查网络！");
            loadCachedOrEmpty();
            return;
        }
        // All parameters go as one JSON string. pos2 is "-1" until a sub-tag is picked, and
        // last_id is empty on page 1.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("tag_class", tagClass);
            jsonObject.put("sub_class", subClass);
            jsonObject.put("from", fromType);
            jsonObject.put("pos1", positionFrom);
            jsonObject.put("pos2", subTagPosition);
            jsonObject.put("last_id", "" + lastItemId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // On failure, loadCachedOrEmpty steps page back by one for a later page, or shows the
        // cache for page 1.
        getForResult(ApiPaths.BOUTIQUE_URL, jsonObject.toString(), new JsonCallback(BoutiqueResponse.class) {
            @Override
            public boolean onFailure(int status) {
                loadCachedOrEmpty();
                return false;
            }

            @Override
            protected boolean onFailure(int status, JSONObject contents) {
                return super.onFailure(status, contents);
            }

            public boolean onSuccess(final BoutiqueResponse boutiqueResponse) {
                // The response is held back while the parent pager scrolls or shows another page.
                // The listener shows it once the pager rests on this page, returning true at that
                // point and false while it keeps waiting.
                boolean needWait = false;
                if (getParentFragment() != null && getParentFragment() instanceof DiscoverMainFragment) {
                    int pageNow = ((DiscoverMainFragment) getParentFragment()).getCurPage();
                    needWait = ((DiscoverMainFragment) getParentFragment()).isPageScrolling() || categoryPosition != pageNow;
                }
                // 页面不在当前或正在滑动时,等页面停止后再显示数据
                if (needWait) {
                    ((DiscoverMainFragment) getParentFragment()).addOnPageStopScrollListener(new DiscoverMainFragment.OnPageStopScrollListener() {
                        @Override
                        public boolean onPageStop() {
                            int pageNow = ((DiscoverMainFragment) getParentFragment()).getCurPage();
                            if (pageNow == categoryPosition && !((DiscoverMainFragment) getParentFragment()).isPageScrolling()) {
                                handleBoutique(boutiqueResponse);
                                return true;
                            }
                            return false;
                        }
                    });
                } else {
                    handleBoutique(boutiqueResponse);
                }
                return true;
            }

            // Sends the untyped callback to the typed onSuccess above.
            @Override
            public boolean onSuccess(Object data) {
                return onSuccess((BoutiqueResponse) data);
            }
        });
    }

    /**
     * Only page 1 is written to the preference cache, replacing the entry for the current
     * cacheKey(). SHOW_EVENT_CODE is sent only while subTagPosition is "-1" or empty, that is,
     * before any sub-tag tap.
     */
    private void handleBoutique(BoutiqueResponse response) {
        if (page == 1) {
            saveBoutiqueCache(response);
        }
        if (subTagPosition.equals("-1") || TextUtils.isEmpty(subTagPosition)) {
            EventTracker.getInstance().track(SHOW_EVENT_CODE, tagClass, subClass, categoryPosition + "", null);
        }
        showBoutique(response);
        // On the last page (hasMore 0), a footer is added only for tagClass "1"; while more pages
        // remain, addFooterView(null) is called.
        if (response.getHasMore() == 0) {//如果是最后一页
            if (TextUtils.equals(tagClass, "1") && null != adapter && ObjectUtils.isNotNull(getActivity())) {
                adapter.addFooterView(buildFooterView());
            }
        } else {
            if (null != adapter && ObjectUtils.isNotNull(getActivity())) {
                adapter.addFooterView(null);
            }
        }
    }

    /**
     * A null response or a null list sets status 10005 and leaves the adapter as it is.
     */
    private void showBoutique(BoutiqueResponse response) {
        if (ObjectUtils.isNull(response)) {
            setStatus(10005);
            return;
        }
        if (ObjectUtils.isNull(response.getList())) {
            setStatus(10005);
            return;
        }
        List<DynamicItem> list = response.getList();
        List removedItems = new ArrayList<>();
        // When the grandparent QuwenFragment has filtering on, items whose tag name equals the
        // fixed string are removed. list is the response's own list, so cachedItems below also
        // gets the filtered items. Any exception from the parent lookup is swallowed and the list
        // stays as received.
        try {
            // 父页面开启过滤时,移除指定标签的动态
            if (getParentFragment().getParentFragment() instanceof QuwenFragment
                    && ((QuwenFragment) getParentFragment().getParentFragment()).isFilterEnabled()) {
                for (DynamicItem item : list) {
                    if (item.getTag() != null && "天生尤物".equals(item.getTag().getName())) {
                        removedItems.add(item);
                    }
                }
                list.removeAll(removedItems);
            }
        } catch (Exception ignored) {
        }
        if (cachedItems == null) {
            cachedItems = new ArrayList<>();
        }
        // Page 1 replaces both the adapter items and cachedItems; later pages append to both.
        if (page == 1) {
            cachedItems.clear();
            adapter.getItems().clear();
            adapter.getItems().addAll(list);
            cachedItems.addAll(response.getList());
            adapter.notifyDataSetChanged();
        } else {
            // Example: 10 existing items plus 5 new ones give size 15, so the insertion starts at
            // 10, or at 11 with a header.
            cachedItems.addAll(response.getList());
            adapter.getItems().addAll(list);
            if (adapter.hasHeader()) {
                // With a header, data starts at adapter position 1, so the new rows start one
                // position further on.
                adapter.notifyItemRangeInserted(adapter.getItems().size() - list.size() + 1, list.size());
            } else {
                adapter.notifyItemRangeInserted(adapter.getItems().size() - list.size(), list.size());
            }
        }
        Logger.d("refresh data --- > ");
        Logger.d("first item --- > " + 2);
        // The ad layout depends on categoryPosition. Position 0 uses the primary slot, with ads
        // from row 2 every 3 rows at a height of 0.85 of the width. Positions 1 and 3 use the
        // secondary slot every 7 and every 5 rows at 0.9. Any other position gets ads every 5 rows
        // only when the category name is "GIF" or the other listed name.
        if (categoryPosition == 0) {
            requestNativeAd(AdConfig.getPrimaryPosId(), 2, 3, 0.85F);
        } else if (categoryPosition == 1) {
            requestNativeAd(AdConfig.getSecondaryPosId(), 2, 7, 0.9F);
        } else if (categoryPosition == 3) {
            requestNativeAd(AdConfig.getSecondaryPosId(), 2, 5, 0.9F);
        } else if ("GIF".equals(categoryInfo.getName()) || "搞笑".equals(categoryInfo.getName())) {
            requestNativeAd(AdConfig.getSecondaryPosId(), 2, 5, 0.9F);
        }
        // Status 10006 follows every non-null response. The refresh layout gets state 0 while more
        // pages remain and 6 on the last page.
        setStatus(10006);
        if (!ObjectUtils.isNull(response) && response.getHasMore() != 0) {
            getRefreshLayout().setState(0);
        } else {
            getRefreshLayout().setState(6);
        }
    }

    /**
     * Items received since the last page-1 load, in order; showCachedOrRequest replays them when
     * the view is recreated. Pull-to-refresh clears them.
     */
    private List<DynamicItem> cachedItems = new ArrayList<>();

    private void loadCachedOrEmpty() {
        // The cache holds page 1 only, so a next page that failed goes back to the page before.
        if (page > 1) {
            page--;
            getRefreshLayout().setState(0);
            return;
        }
        // For page 1 the preference cache is read. A null cache while the network is up goes to
        // showBoutique, which sets status 10005.
        BoutiqueResponse cached = readCachedBoutique();
        // With no network and nothing cached, the no-network view offers its retry.
        if (cached == null && !NetworkUtils.isAvailable(getContext())) {
            setStatus(10004);
            return;
        }
        showBoutique(cached);
    }

    /**
     * For page 3, for example, this sends the id of the last loaded item if that item is a
     * DynamicItem. Page 1, an empty adapter, or a last item of another type gives an empty string.
     */
    private String lastItemId() {
        String lastItemIdValue = "";
        if ((adapter.getItems().size() != 0) && page > 1) {
            Object object = adapter.getItems().get(adapter.getItems().size() - 1);
            if (object instanceof DynamicItem) {
                lastItemIdValue = ((DynamicItem) object).getId();
            }
        }
        return lastItemIdValue;
    }

    /**
     * fullScreenPlaying lets one onPause skip pausing while another screen holds the player;
     * onPause and onResume clear it. returningFromFullScreen decides whether VideoStateReceiver
     * acts on the state broadcast. deletingDynamic blocks delete broadcasts while it is true.
     */
    private boolean fullScreenPlaying;
    private boolean returningFromFullScreen;
    private boolean deletingDynamic;

    /**
     * Footer shown on the last page; tapping it only sends event 5.
     */
    private View buildFooterView() {
        View footerView = View.inflate(getActivity(), R.layout.layout_dynamic_footer_view, null);
        footerView.findViewById(R.id.lin_dynamic_detail_footer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().track(getActivity(), 5);
            }
        });
        return footerView;
    }

    /**
     * 加载缓存数据，便于在无网络的情况下显示
     */
    public BoutiqueResponse readCachedBoutique() {
        // Returns null when nothing is stored under cacheKey(); otherwise the stored JSON is
        // parsed back into a response.
        String cached = PreferenceUtils.getInstance("CHACHE_DISCOVER_BOUTIQUE").getString(cacheKey(), "");
        BoutiqueResponse response = null;
        if (!TextUtils.isEmpty(cached)) {
            response = JsonUtils.fromJson(cached, BoutiqueResponse.class);
        }
        return response;
    }

    /**
     * 保存缓存数据，便于在无网络的情况下显示
     *
     * @param boutiqueResponse
     */
    public void saveBoutiqueCache(BoutiqueResponse boutiqueResponse) {
        // A null response is not stored, so an earlier cache entry stays.
        if (!ObjectUtils.isNull(boutiqueResponse)) {
            String json = new Gson().toJson(boutiqueResponse, BoutiqueResponse.class);
            PreferenceUtils.getInstance("CHACHE_DISCOVER_BOUTIQUE").putString(cacheKey(), json);
        }
    }

    /**
     * Example: tagClass "1" with subClass "hot" gives the prefix followed by "1hot"; with an empty
     * subClass only "1" is added. Each category and sub-category therefore has its own entry.
     */
    public String cacheKey() {
        String cacheKey = "CHACHE_DISCOVER_BOUTIQUE";
        cacheKey += tagClass;
        if (!TextUtils.isEmpty(subClass)) {
            cacheKey += subClass;
        }
        return cacheKey;
    }

    /**
     * With cachedItems present, the list is rebuilt from memory without a request; like onSuccess,
     * it waits while the pager scrolls or shows another page. With no cached items, page data is
     * requested.
     */
    private void showCachedOrRequest() {
        if (cachedItems != null && cachedItems.size() > 0) {
            setStatus(10006);
            boolean needWait = false;
            if (getParentFragment() != null && getParentFragment() instanceof DiscoverMainFragment) {
                int pageNow = ((DiscoverMainFragment) getParentFragment()).getCurPage();
                needWait = ((DiscoverMainFragment) getParentFragment()).isPageScrolling() || categoryPosition != pageNow;
            }
            if (needWait) {
                ((DiscoverMainFragment) getParentFragment()).addOnPageStopScrollListener(new DiscoverMainFragment.OnPageStopScrollListener() {
                    @Override
                    public boolean onPageStop() {
                        int pageNow = ((DiscoverMainFragment) getParentFragment()).getCurPage();
                        if (pageNow == categoryPosition && !((DiscoverMainFragment) getParentFragment()).isPageScrolling()) {
                            applyCachedList();
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                applyCachedList();
            }
        } else {
            requestBoutiqueData();
        }
    }

    /**
     * Makes applyCachedList run at most once per view; onDestroyView resets it.
     */
    boolean cacheApplied = false;

    /**
     * Replaces the adapter items with cachedItems and rebuilds the ad rows from adList, using the
     * same first row and step as showBoutique for positions 0, 1 and 3. Categories chosen by name
     * get no ads on this path.
     */
    private void applyCachedList() {
        if (!cacheApplied) {
            adapter.getItems().clear();
            adapter.getItems().addAll(cachedItems);
            adapter.notifyDataSetChanged();

            positionMap.clear();
            if (adList != null) {
                if (categoryPosition == 0) {
                    bindAdsToPositions(adList, 2, 3);
                } else if (categoryPosition == 1) {
                    bindAdsToPositions(adList, 2, 7);
                } else if (categoryPosition == 3) {
                    bindAdsToPositions(adList, 2, 5);
                }
            }
            cacheApplied = true;
        }
    }

    /**
     * 1-based page of the latest request. Load-more raises it before requesting, and a failed
     * later page lowers it again.
     */
    private int page = 1;

    /**
     * Data position of the item whose detail was opened last; -1 before any.
     */
    private int detailPosition = -1;

    /**
     * Builds the adapter once and keeps it when the view is recreated, passing it positionMap,
     * tagClass, subClass and fromType. Simple mode is read only when the parent is a
     * DiscoverMainFragment inside a QuwenFragment.
     */
    @Override
    protected BaseRecyclerAdapter createAdapter() {
        if (adapter == null) {
            adapter = new InterestBoutiqueAdapter(getActivity(), this);
            adapter.setAdPositions(positionMap);
            adapter.setTagClass(tagClass);
            adapter.setSubClass(subClass);
            adapter.setFrom(fromType);
            if (getParentFragment() != null && getParentFragment() instanceof DiscoverMainFragment
                    && getParentFragment().getParentFragment() instanceof QuwenFragment) {
                boolean simpleMode = ((QuwenFragment) getParentFragment().getParentFragment()).isSimpleMode();
                adapter.setSimpleMode(simpleMode);
            }
        }
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        layoutManager = new SafeLinearLayoutManager(getActivity());
        return layoutManager;
    }

    @Override
    protected PullToRefreshLayout.OnRefreshListener createRefreshListener() {
        // Pull-to-refresh starts again at page 1 and drops the player, cachedItems, adList and
        // positionMap before requesting.
        return new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                page = 1;
                if (videoController != null) {
                    videoController.pause();
                    videoController.release();
                }
                if (cachedItems != null) {
                    cachedItems.clear();
                }
                if (adList != null) {
                    adList.clear();
                    positionMap.clear();
                }
                refreshData(true);
            }

            // Load-more only advances page; a failure is undone in loadCachedOrEmpty.
            @Override
            public void onLoadMore(PullToRefreshLayout layout) {
                page++;
                refreshData(true);
            }
        };
    }

    /**
     * Request 1998 comes from openDetail; when the detail screen returns, the controller handed to
     * it is released.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1998:
                if (videoController != null)
                    videoController.release();
                break;
        }
    }

    private boolean headerInitiated;

    /**
     * Once adLoading is true, later calls return at once. Nothing happens unless both posId and
     * the app id are set. Width is in dp: a 1080-pixel screen at density 3 gives 360, and ratio
     * 0.85 then gives a height of 306.
     */
    private void requestNativeAd(String posId, int firstPosition, int stepSmall, float ratio) {
        if (adLoading) return;
        if (!TextUtils.isEmpty(posId) && !TextUtils.isEmpty(AdConfig.getAppId())) {
            adLoading = true;
            float density = getResources().getDisplayMetrics().density;
            int width = (int) (getResources().getDisplayMetrics().widthPixels / density);
            int height = (int) (width * ratio);  //动态调整比例
            com.qq.e.ads.a.a_2 adSize = new com.qq.e.ads.a.a_2(width, height);
            Logger.d("load ad success --- > init native " + AdConfig.getAppId() + " " + AdConfig.getPrimaryPosId() + " " + width);
            adManager = new com.qq.e.ads.a.b_2(getContext(), adSize, AdConfig.getAppId(), posId,
                    new com.qq.e.ads.a.b_2.b_3() {
                    });
            Logger.d("load ad success --- > 2 init native " + AdConfig.getAppId() + " " + AdConfig.getPrimaryPosId());
            adManager.a(BrowserType.Inner);
            Logger.d("refresh data --- > " + adList);
            // When adList already has entries, they are bound to rows right away.
            if (adList != null && !adList.isEmpty()) {
                bindAdsToPositions(adList, firstPosition, stepSmall);
            } else {
                adManager.a(10);
            }
        }
    }

    private List<com.qq.e.ads.a.c> adList;

    boolean adLoading;

    /**
     * Entry i goes to row firstPosition + stepSmall * i, but only if that row is below the item
     * count and not already taken in positionMap. Example: first row 2, step 3, four entries and 9
     * items give rows 2, 5 and 8; the fourth entry (row 11) is skipped.
     */
    private void bindAdsToPositions(List<com.qq.e.ads.a.c> adList, int firstPosition, int stepSmall) {
        for (int i = 0; i < adList.size(); i++) {
            int p = firstPosition + (stepSmall) * i;
            if (p < adapter.getItems().size()) {
                com.qq.e.ads.a.c dataRef = adList.get(i);
                if (!positionMap.containsValue(p)) {
                    positionMap.put(dataRef, p);
                    adapter.addAdItem(dataRef, p);
                }
            }

        }
    }


    private com.qq.e.ads.a.b_2 adManager;
    /**
     * Maps each bound entry of adList to its row. It is cleared on refresh, in onDestroy, and
     * before applyCachedList binds again.
     */
    private HashMap<com.qq.e.ads.a.c, Integer> positionMap = new HashMap<com.qq.e.ads.a.c, Integer>();
    /**
     * Any video event resets lastPlayingPosition to -1, so the next playVideo skips the branch
     * that detaches from the previous row.
     */
    private VideoEvent.OnVideoEventListener videoListener = new VideoEvent.OnVideoEventListener() {

        @Override
        public void onEvent(VideoEvent event) {
            lastPlayingPosition = -1;
        }
    };

    /**
     * Created in onResume and cleared in onDestroyView; onResume sets it on the controller each
     * time.
     */
    private OnFullScreenListener fullScreenListener = null;
    private OnShareClickListener shareClickListener = new OnShareClickListener() {
        @Override
        public void onShareClick() {
            onShareClicked();
        }
    };

    /**
     * Registers one receiver for three actions, both with the context and with
     * LocalBroadcastManager. It is called from onCreate, so it pairs with releaseReceivers in
     * onDestroy.
     */
    private void registerReceivers() {
        IntentFilter filter = null;
        if (videoReceiver == null) {
            videoReceiver = new VideoStateReceiver();
            filter = new IntentFilter();
            filter.addAction("ACTION_UPDATE_VIDEO_STATE");
            filter.addAction("DYNAMIC_CREATE_SUCCESS");
            filter.addAction("DYNAMIC_DELETE_SUCCESS");
        }
        getContext().registerReceiver(videoReceiver, filter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(videoReceiver, filter);
    }

    private void releaseReceivers() {
        if (videoReceiver != null) {
            getContext().unregisterReceiver(videoReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(videoReceiver);
        }
    }

    /**
     * Pauses unless the player was just handed to the detail or full-screen screen; in that case
     * the flag is used up, so the next pause works normally.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!fullScreenPlaying) {
            pauseVideo();
        } else {
            fullScreenPlaying = false;
        }
    }

    /**
     * On every resume, this fragment's activity and listeners are set back on the controller,
     * because other screens receive the same controller instance. The full-screen listener is
     * created again after onDestroyView has cleared it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (fullScreenPlaying) {
            fullScreenPlaying = false;
        }
        if (fullScreenListener == null) {
            fullScreenListener = new OnFullScreenListener() {
                @Override
                public void onFullScreen() {
                    // Going full screen sets both flags: onPause then skips pausing, and the state
                    // broadcast on return is acted on. The controller reaches
                    // FullScreenVideoActivityNew through a static setter, and the host activity
                    // starts it with request code 0.
                    fullScreenPlaying = true;
                    returningFromFullScreen = true;
                    Intent intent = new Intent(getActivity(), FullScreenVideoActivityNew.class);
                    intent.putExtra("VIDEO_PLAY_URL", videoController.getVideoUrl());
                    FullScreenVideoActivityNew.setVideoController(videoController);
                    getActivity().startActivityForResult(intent, 0);
                }
            };
        }
        if (videoController != null) {
            videoController.setActivity(getActivity());
            videoController.setOnShareClickListener(shareClickListener);
            videoController.setOnFullScreenListener(fullScreenListener);
            videoController.setOnVideoEventListener(videoListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Undoes onCreate: unregisters the receivers, releases the controller, clears pendingRequest,
     * and goes through every adList entry before clearing positionMap.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseReceivers();
        if (videoController != null) {
            videoController.release();
        }
        if (pendingRequest != null) {
            pendingRequest.b();
            pendingRequest = null;
        }
        if (adList != null) {
            for (com.qq.e.ads.a.c ad : adList) {
                ad.b();
            }
            positionMap.clear();
        }
    }

    /**
     * Drops references into the old view tree while the fragment, adapter, controller and
     * cachedItems stay. cacheApplied is reset so the next view shows cachedItems again, and
     * contentView is removed from its parent so onCreateContentView can return it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d("on destroy view --- > " + categoryPosition);
        videoView = null;
        playingItemView = null;
        headerView = null;
        headerContainer = null;
        headerSpacer = null;
        fullScreenListener = null;

        cacheApplied = false;
        if (null != adapter) {
            adapter.releaseResources();
        }

        if (contentView != null) {
            ((ViewGroup) (contentView.getParent())).removeView(contentView);
        }
    }

    /**
     * 主要用于视频播放器界面的切换,返回
     */
    private class VideoStateReceiver extends BroadcastReceiver {

        /**
         * ACTION_UPDATE_VIDEO_STATE is handled only after a full-screen session
         * (returningFromFullScreen). It restores the controller's title, back button, gestures,
         * activity and orientation, then puts the player view back into the playing row when the
         * video is playing, paused or preparing, and shows the cover otherwise.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_UPDATE_VIDEO_STATE".equals(intent.getAction()) && intent != null) {
                if (videoController != null) {
                    //获得全屏播放界面实体，重新设置播放参数
                    if (!returningFromFullScreen) return;
                    videoController.setOnVideoEventListener(videoListener);
                    videoController.setOnFullScreenListener(fullScreenListener);
                    videoController.setShowTitle(true);
                    videoController.setShowBack(true);
                    videoController.setGestureEnabled(true);
                    videoController.setActivity(getActivity());
                    videoController.setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    if (playingItemView != null) {
                        View rel_video_bg = playingItemView.findViewById(R.id.rel_video_bg);
                        FrameLayout frl_video = (FrameLayout) playingItemView.findViewById(R.id.frl_video);
                        if (rel_video_bg == null || frl_video == null || videoController == null) return;
                        if (videoController.isPlaying() || videoController.getPlayState() == ExoVideoController.STATE_PAUSED || videoController.getPlayState() == ExoVideoController.STATE_PREPARING) {
                            rel_video_bg.setVisibility(View.GONE);
                            //如果现在的界面存在该视频播放控制器,先移除
                            if (videoView.getParent() != null) {
                                ((ViewGroup) videoView.getParent()).removeAllViews();
                            }
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            frl_video.addView(videoView, params);
                        } else {
                            rel_video_bg.setVisibility(View.VISIBLE);
                        }


                    }
                }
                // Portrait is set when neither early return above was taken, which includes the
                // case with no controller.
                if (getActivity() != null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            // A create broadcast resets page and the player without making a request. A delete
            // broadcast does the same and then reloads page 1, unless deletingDynamic is set.
            if ("DYNAMIC_CREATE_SUCCESS".equals(intent.getAction())) {
                deletingDynamic = false;
                page = 1;
                if (videoController != null) {
                    videoController.pause();
                    videoController.release();
                }
            } else if ("DYNAMIC_DELETE_SUCCESS".equals(intent.getAction())) {
                if (deletingDynamic) return;
                deletingDynamic = false;
                page = 1;
                if (videoController != null) {
                    videoController.pause();
                    videoController.release();
                }
                refreshData(true);
            }
        }
    }

    /**
     * 暂停播放视频
     */
    public void pauseVideo() {
        // Public entry point that onPause also uses; it does nothing before the first video is
        // played.
        if (videoController != null) {
            videoController.pause();
        }
    }
}
