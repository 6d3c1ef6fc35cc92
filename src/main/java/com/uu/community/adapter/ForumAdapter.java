/*
 * Fills a RecyclerView with forum entries and shows each entry's page, with different behaviour in
 * each screen orientation. In landscape, the row at mPosition is highlighted with an arrow and its
 * content URL loads into mWebView, and tapping a row moves the highlight and reloads the page. In
 * portrait, tapping a row opens a NoticeDialog with that entry's name and URL. Both modes report
 * the tapped position through ForumActivity.setSecondIndex, and setmList reads that value back
 * only while selectIndex is still -1.
 */
package com.uu.community.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.uu.community.ForumActivity;
import com.uu.community.bean.ForumInfo;
import com.uu.community.dialog.NoticeDialog;
import com.uu.community.utils.ForumUtils;

import java.util.List;

public class ForumAdapter extends RecyclerView.Adapter<ForumAdapter.ViewHolder> {

    private static final String TAG = "uu_forum";

    List<ForumInfo> mList = null;

    ForumActivity mActivity;
    WebView mWebView;
    RecyclerView mRecyclerView;

    private int count = 0;
    /**
     * Index of the selected entry: in landscape it picks the highlighted row and the page in
     * mWebView, and both click handlers store the tapped position here.
     */
    private int mPosition = 0;
    /**
     * -1 until a default selection from the activity's second index is applied; it is never set
     * back to -1, so setmList applies a default at most once per adapter.
     */
    private int selectIndex;
    /**
     * True while a default selection is pending; onCreateViewHolder counts created holders in
     * count and clears this once there is one holder per entry.
     */
    private boolean isDefault;

    public ForumAdapter(ForumActivity activity, WebView webview, RecyclerView recyclerView) {
        mActivity = activity;
        mWebView = webview;
        mRecyclerView = recyclerView;

        selectIndex = -1;
        isDefault = false;
    }

    /**
     * Only in landscape does the default entry become mPosition and load, replacing the entry 0
     * page that setmList just loaded; in portrait nothing changes here.
     */
    private void setDefault() {
        int orientation = mActivity.getResources().getConfiguration().orientation;
        if(orientation != Configuration.ORIENTATION_PORTRAIT){
            mPosition = selectIndex;
            loadWebView(mPosition);
        }
    }

    public void setmList(List<ForumInfo> mList) {
        this.mList = mList;
        // The selection starts again at entry 0, which is what loads below.
        mPosition = 0;

        if (mList != null && mList.size() != 0) {
            loadWebView(0);
        }

        // Example: a second index of 3 with five entries passes both checks, so in landscape entry
        // 0 loads and then entry 3; with three entries, or an index of 0, no default is applied.
        if(mActivity.getSecondIndex() != 0 && selectIndex == -1) {
            if((mList != null) && (mList.size() > mActivity.getSecondIndex())) {
                isDefault = true;

                selectIndex = mActivity.getSecondIndex();
                setDefault();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: ");
        View view = LayoutInflater.from(
                parent.getContext()).inflate(ForumUtils.getResLayoutId(parent.getContext(), "uu_forum_tab_list"), parent, false);

        ViewHolder holder = new ViewHolder(view, mActivity);

        int orientation = mActivity.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            holder.itemView.setOnClickListener(v -> {
                mPosition = holder.getAdapterPosition();
                if(mActivity != null) {
                    mActivity.setSecondIndex(mPosition);
                }
                new NoticeDialog(mActivity,
                        mList.get(mPosition).getForumName(),
                        mList.get(mPosition).getContentUrl());
            });
        } else {
            // The old entry's showState is cleared before mPosition is overwritten;
            // notifyDataSetChanged then rebinds every row so onBindViewHolder moves the arrow and
            // pressed background to the tapped row.
            holder.lableView.setOnClickListener(v -> {
                mList.get(mPosition).setShowState(false);
                mPosition = holder.getAdapterPosition();
                if(mActivity != null) {
                    mActivity.setSecondIndex(mPosition);
                }
                holder.imageArrowRight.setVisibility(View.VISIBLE);
                mList.get(mPosition).setShowState(true);
                notifyDataSetChanged();
                loadWebView(mPosition);
            });

            // Example: five entries create five holders, after which count resets to 0, isDefault
            // clears and selectIndex becomes 0, not -1, so setmList will not apply the default
            // again.
            if(mWebView != null && isDefault) {
                count ++;
                if(count == mList.size()) {
                    isDefault = false;
                    selectIndex = 0;
                    count = 0;
                }
            }
        }
        return holder;
    }

    /**
     * Requires a non-null mWebView and a position inside mList; the settings are applied again on
     * every call before the URL loads.
     */
    private void loadWebView(int position) {
        Log.d(TAG, "loadWebView position: " + position);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true); //支持js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持自动打开新窗口
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setUseWideViewPort(true); //设置为使用webview推荐的窗口
        webSettings.setDisplayZoomControls(true); //显示webview缩放按钮
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultFontSize(12);
        webSettings.setAllowFileAccess(true);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mList.get(position).getContentUrl());
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        View lableView;
        TextView textView;
        ImageButton imageArrowRight;

        /**
         * lableView is the row's root view; the other views are found by tag, so a layout without
         * those tags leaves those fields null.
         */
        public ViewHolder(View view, Activity activity) {
            super(view);
            lableView = view;
            imageView = view.findViewWithTag("forum_tab_icon");
            textView = view.findViewWithTag("uu_forum_tab_info");
            imageArrowRight = view.findViewWithTag("uu_forum_right_arrow");
        }
    }

    @Override
    public void onBindViewHolder(ForumAdapter.ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: ");
        final ForumInfo info = mList.get(position);
        holder.textView.setText(info.getForumName());
        // Type "1" and type "2" each pick their own icon, and any other value gets the third; a
        // null type would throw here.
        if(info.getType().equals("1")) {
            holder.imageView.setBackgroundResource(ForumUtils.getResMipmapId(mActivity, "uu_announcement")); //公告
        } else if (info.getType().equals("2")) {
            holder.imageView.setBackgroundResource(ForumUtils.getResMipmapId(mActivity, "uu_activity")); //活动
        } else {
            holder.imageView.setBackgroundResource(ForumUtils.getResMipmapId(mActivity, "uu_method")); //玩法
        }

        int orientation = mActivity.getResources().getConfiguration().orientation;
        if(orientation != Configuration.ORIENTATION_PORTRAIT){
            // The highlight follows mPosition alone, not the entries' showState.
            if(position != mPosition) {
                holder.imageArrowRight.setVisibility(View.GONE);
                holder.lableView.setBackgroundResource(ForumUtils.getResMipmapId(mActivity, "uu_list_item_unpressed"));
            } else {
                holder.imageArrowRight.setVisibility(View.VISIBLE);
                holder.lableView.setBackgroundResource(ForumUtils.getResMipmapId(mActivity, "uu_list_item_pressed"));
            }

            runEnterAnimation(holder.itemView, position);
        }
    }

    /**
     * Set when any enter animation finishes; runEnterAnimation then returns at once, so only rows
     * bound before that point slide in.
     */
    boolean animationsLocked = false;
    int lastAnimatedPosition = -1;
    private boolean delayEnterAnimation = true;

    private void runEnterAnimation(final View view, int position) {

        if (animationsLocked)
            return;
        // Only positions past the highest one animated so far run, so scrolling back does not
        // replay; e.g. position 4 waits 80 ms, then rises 500 px to 0 over 400 ms.
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;

            view.setTranslationY(500);
            view.animate()
                    .translationY(0)
                    .alpha(1.f)
                    .setStartDelay(delayEnterAnimation ? 20 * position : 0)
                    .setInterpolator(new DecelerateInterpolator(0.5f))
                    .setDuration(400)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            view.setTranslationY(0.f);
                            animationsLocked = true;
                        }
                    })
                    .start();
        }
    }

    @Override
    public int getItemCount() {
        // Throws if setmList has not yet supplied a non-null list.
        return mList.size();
    }
}
