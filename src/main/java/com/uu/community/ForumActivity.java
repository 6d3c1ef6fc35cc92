/*
 * Shows a window sized as a share of the screen, with three tabs of forum entries built from a
 * JSON array that CommunityHttpRequset fetches for the server id held in APICommunityInterface.
 * initView sizes the window and then either starts the request through initForumInfo or, after
 * recreation, parses the saved dataStr again. initData fills the three lists and the tab labels,
 * and the select methods or onClick put a fresh ForumAdapter on the single RecyclerView.
 * firstIndex, secondIndex and dataStr go into the saved-state Bundle and come back in onCreate, so
 * a restored instance skips the request when the JSON was already held. initView must look up the
 * view fields before initData or any select method runs, because both write to those views.
 */
package com.uu.community;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.uu.community.adapter.ForumAdapter;
import com.uu.community.bean.ForumInfo;
import com.uu.community.listener.CommunityCallback;
import com.uu.community.request.CommunityHttpRequset;
import com.uu.community.utils.ForumUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click listener; onClick tells views apart by their tag strings, so the tags
 * looked up in initView must match the layout's tags.
 */
public class ForumActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These lists are filled only by initData, which appends to them and never clears them.
     */
    private List<ForumInfo> mAnnouncementList = new ArrayList<ForumInfo>();
    private List<ForumInfo> mActivityList  = new ArrayList<ForumInfo>();
    private List<ForumInfo> mMethodList  = new ArrayList<ForumInfo>();
    /**
     * A new adapter is built each time its tab is shown, so each field only holds the latest one.
     */
    ForumAdapter mAdapterAnnouncement = null;
    ForumAdapter mAdapterActivity = null;
    ForumAdapter mAdapterMethod = null;
    /**
     * One list view is shared by all three tabs; switching tabs swaps its adapter.
     */
    RecyclerView mRecyclerView = null;
    /**
     * These are the indicators under the tabs; each tab selection makes its own one visible and
     * hides the other two.
     */
    ImageView announcementButtom = null;
    ImageView activityButtom = null;
    ImageView methodButtom = null;
    TextView textViewAnnouncement = null;
    TextView textViewActivity = null;
    TextView textViewMethod = null;
    /**
     * Handed to every ForumAdapter along with the list view.
     */
    WebView mWebView = null;
    /**
     * These are Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String FIRST_POS = "firstPos";
    private static final String SECOND_POS = "secondPos";
    private static final String DATA = "data";
    /**
     * Tab index: 0 = announcement (mAnnouncementList), 1 = strategy (mMethodList), 2 = activity
     * (mActivityList).
     */
    private int firstIndex = 0;
    /**
     * Reset to 0 when the user taps a tab, but kept when a tab is reselected on restore.
     */
    private int secondIndex = 0;
    /**
     * Holds the raw JSON last passed to initData; when it is non-empty, initView rebuilds the tabs
     * from it without a request.
     */
    private String dataStr = null;

    /**
     * No range check is made on the value.
     */
    public void setSecondIndex(int index) {
        this.secondIndex = index;
    }

    public int getSecondIndex() {
        return secondIndex;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The layout is resolved by name through ForumUtils rather than through a generated
        // resource id.
        View layout = inflater.inflate(ForumUtils.getResLayoutId(this,"activity_forum"),null);
        setContentView(layout);
        // The state is restored before initView, because initView branches on dataStr and
        // firstIndex; getInt gives 0 for a missing key, which means the announcement tab.
        if(savedInstanceState != null) {
            firstIndex = savedInstanceState.getInt(FIRST_POS);
            secondIndex = savedInstanceState.getInt(SECOND_POS);
            dataStr = savedInstanceState.getString(DATA);
        }
        initView(layout);
    }

    private void initView(View layout) {
        // Each tag doubles as the key onClick compares against.
        textViewAnnouncement = layout.findViewWithTag("uu_game_announcement");
        textViewAnnouncement.setOnClickListener(this);
        textViewActivity = layout.findViewWithTag("uu_game_activity");
        textViewActivity.setOnClickListener(this);
        textViewMethod = layout.findViewWithTag("uu_game_method");
        textViewMethod.setOnClickListener(this);
        View viewClose = layout.findViewWithTag("uu_forum_close");
        viewClose.setOnClickListener(this);
        announcementButtom = layout.findViewWithTag("uu_game_announcement_buttom");
        activityButtom = layout.findViewWithTag("uu_game_activity_buttom");
        methodButtom = layout.findViewWithTag("uu_game_method_buttom");
        mWebView = layout.findViewWithTag("uu_forum_webview");
        // The window takes 90% of the full display width, and 70% of the height in portrait or 90%
        // in landscape; on a 1080x2340 portrait display that gives 972x1638.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        params.width = (int)(width *0.9);
        if (this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT){
            params.height = (int)(height *0.7);
        }else {
            params.height = (int)(height*0.9);
        }
        this.getWindow().setAttributes(params);
        // Found before the request, so that a tab tapped before the answer has the list to fill.
        mRecyclerView = layout.findViewWithTag("uu_forum_tab_list_info");
        // Empty or null saved data means a fresh request; otherwise the saved JSON is parsed
        // again.
        if (TextUtils.isEmpty(dataStr)){
            initForumInfo(layout);
        }else {
            initData(dataStr,layout);
            mRecyclerView = layout.findViewWithTag("uu_forum_tab_list_info");
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            // Restores the tab that was active before recreation.
            if (firstIndex == 1){
                selectStrategy();
            }else if (firstIndex == 2){
                selectNotice();
            }else {
                mAdapterAnnouncement = new ForumAdapter(this,mWebView,mRecyclerView);
                // As on the first load: the first non-empty list when there is no announcement.
                mAdapterAnnouncement.setmList(getFirstList());
                mRecyclerView.setAdapter(mAdapterAnnouncement);
                closeDefaultAnimator();
            }
        }
    }

    private void initForumInfo(View layout) {
        // The server id must be set through APICommunityInterface before this activity starts;
        // otherwise the default "0" is sent.
        CommunityHttpRequset.getCommunityInfo(this, APICommunityInterface.INSTANCE.mServerId, new CommunityCallback() {
            @Override
            public void onSuccess(String data) {
                // runOnUiThread runs the view and adapter work on the UI thread, whatever thread
                // delivers the callback.
                runOnUiThread(() -> {
                    initData(data, layout);
                    mRecyclerView = layout.findViewWithTag("uu_forum_tab_list_info");
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ForumActivity.this);
                    // The list scrolls vertically here, as on the restore path.
                    mRecyclerView.setLayoutManager(linearLayoutManager);
                    if (firstIndex == 1) {
                        selectStrategy();
                    } else if (firstIndex == 2) {
                        selectNotice();
                    } else {
                        mAdapterAnnouncement = new ForumAdapter(ForumActivity.this, mWebView, mRecyclerView);
                        mAdapterAnnouncement.setmList(getFirstList());
                        mRecyclerView.setAdapter(mAdapterAnnouncement);
                        closeDefaultAnimator();
                    }
                });
            }

            @Override
            public void onFail() {
                runOnUiThread(() -> {
                    // Uses the community info held by ForumUtils when the request fails; with
                    // none held the tabs stay empty (initData would start another request).
                    String cached = ForumUtils.getCommunityInfo(ForumActivity.this);
                    if (!TextUtils.isEmpty(cached)) {
                        initData(cached, layout);
                    }
                    mRecyclerView = layout.findViewWithTag("uu_forum_tab_list_info");
                    LinearLayoutManager linearLayoutManager = null;
                    // Unlike the success path, this fallback list scrolls horizontally in portrait
                    // and vertically in landscape.
                    if (ForumActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        linearLayoutManager = new LinearLayoutManager(ForumActivity.this,
                                OrientationHelper.HORIZONTAL, false);
                    } else {
                        linearLayoutManager = new LinearLayoutManager(ForumActivity.this);
                    }
                    mRecyclerView.setLayoutManager(linearLayoutManager);

                    // The announcement adapter is installed first even when another tab is being
                    // restored; selectStrategy or selectNotice then replaces it.
                    mAdapterAnnouncement = new ForumAdapter(ForumActivity.this, mWebView, mRecyclerView);

                    mAdapterAnnouncement.setmList(getFirstList());
                    mRecyclerView.setAdapter(mAdapterAnnouncement);
                    if (firstIndex == 1) {
                        selectStrategy();
                    } else if (firstIndex == 2) {
                        selectNotice();
                    }
                });
            }
        });
    }

    /**
     * Order of preference is mAnnouncementList, mActivityList, mMethodList; when all are empty, the
     * empty mAnnouncementList is returned.
     */
    private List<ForumInfo> getFirstList() {
        // For example, with no announcements and two activity entries, the two activity entries
        // are returned and shown under the announcement adapter.
        if (mAnnouncementList.size() != 0){
            return mAnnouncementList;
        }else if (mActivityList.size() != 0){
            return mActivityList;
        }else if (mMethodList.size() != 0){
            return mMethodList;
        }
        return mAnnouncementList;
    }

    private void initData(String data, View layout) {
        // Empty data triggers a new request; onFail comes back here only with cached data.
        if (TextUtils.isEmpty(data)){
            initForumInfo(layout);
        }else {
            try {
                // This is stored before parsing, so onSaveInstanceState keeps the string even if
                // parsing below throws.
                dataStr = data;
                JSONArray rootArray = new JSONArray(data);
                // The separator lines follow the number of groups rather than their types: 0 or 1
                // group hides both, 2 shows only the first, and 3 or more show both.
                if (rootArray.length() <= 1){
                    View viewLine1 = layout.findViewWithTag("uu_tab_line_1");
                    View viewLine2 = layout.findViewWithTag("uu_tab_line_2");
                    viewLine1.setVisibility(View.GONE);
                    viewLine2.setVisibility(View.GONE);
                }else if (rootArray.length() == 2){
                    View viewLine1 = layout.findViewWithTag("uu_tab_line_1");
                    View viewLine2 = layout.findViewWithTag("uu_tab_line_2");
                    viewLine1.setVisibility(View.VISIBLE);
                    viewLine2.setVisibility(View.GONE);
                }else {
                    View viewLine1 = layout.findViewWithTag("uu_tab_line_1");
                    View viewLine2 = layout.findViewWithTag("uu_tab_line_2");
                    viewLine1.setVisibility(View.VISIBLE);
                    viewLine2.setVisibility(View.VISIBLE);
                }
                // Each group's announceType chooses the list, its announceName becomes that tab's
                // label, and each announceList item becomes a ForumInfo with its title and
                // htmlUrl; groups of any other type are skipped.
                for (int i = 0; i < rootArray.length(); i++) {
                    JSONObject rootObject = new JSONObject(rootArray.get(i).toString());
                    // getString throws when announceType is missing, which ends the loop through
                    // the catch below; optString fields fall back to an empty string instead.
                    if (rootObject.getString("announceType").equals("1")) {
                        textViewAnnouncement.setText(rootObject.optString("announceName"));
                        // For example,
                        // {"announceType":"1","announceName":"News","announceList":[a,b]} labels
                        // the first tab "News" and appends two entries to mAnnouncementList.
                        JSONArray itemArray = rootObject.getJSONArray("announceList");
                        for (int j = 0; j < itemArray.length(); j++) {
                            JSONObject itemInfo = new JSONObject(itemArray.get(j).toString());
                            ForumInfo info = new ForumInfo();
                            info.setForumName(itemInfo.optString("announceTitle"));
                            info.setType("1");
                            info.setContentUrl(itemInfo.optString("htmlUrl"));
                            mAnnouncementList.add(info);
                        }
                    } else if (rootObject.getString("announceType").equals("2")) {
                        textViewActivity.setText(rootObject.optString("announceName"));
                        JSONArray itemArray = rootObject.getJSONArray("announceList");
                        for (int j = 0; j < itemArray.length(); j++) {
                            JSONObject itemInfo = new JSONObject(itemArray.get(j).toString());
                            ForumInfo info = new ForumInfo();
                            info.setForumName(itemInfo.optString("announceTitle"));
                            info.setType("2");
                            info.setContentUrl(itemInfo.optString("htmlUrl"));
                            mActivityList.add(info);
                        }
                    } else if (rootObject.getString("announceType").equals("3")) {
                        textViewMethod.setText(rootObject.optString("announceName"));
                        JSONArray itemArray = rootObject.getJSONArray("announceList");
                        for (int j = 0; j < itemArray.length(); j++) {
                            JSONObject itemInfo = new JSONObject(itemArray.get(j).toString());
                            ForumInfo info = new ForumInfo();
                            info.setForumName(itemInfo.optString("announceTitle"));
                            info.setType("3");
                            info.setContentUrl(itemInfo.optString("htmlUrl"));
                            mMethodList.add(info);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Zero durations and no change animations make an adapter swap or data change appear at once;
     * the cast relies on the default RecyclerView animator, which is a SimpleItemAnimator.
     */
    public void closeDefaultAnimator() {
        mRecyclerView.getItemAnimator().setAddDuration(0);
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        mRecyclerView.getItemAnimator().setMoveDuration(0);
        mRecyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onClick(View v) {
        // Only the views registered in initView reach here, and each carries a tag, so getTag is
        // not null.
        if (v.getTag().equals("uu_forum_close")){
            finish();
        }else if (v.getTag().equals("uu_game_announcement")){
            // This path uses mAnnouncementList directly rather than getFirstList, so an empty
            // announcement group shows an empty list here.
            firstIndex = 0;
            mAdapterAnnouncement = new ForumAdapter(ForumActivity.this,mWebView,mRecyclerView);
            // The adapter is attached before the list is set, so notifyDataSetChanged is what
            // makes the new entries show.
            mRecyclerView.setAdapter(mAdapterAnnouncement);
            mAdapterAnnouncement.setmList(mAnnouncementList);
            mAdapterAnnouncement.notifyDataSetChanged();
            methodButtom.setVisibility(View.INVISIBLE);
            activityButtom.setVisibility(View.INVISIBLE);
            announcementButtom.setVisibility(View.VISIBLE);
            // A user tap starts the tab fresh at second index 0.
            secondIndex = 0;
        }else if (v.getTag().equals("uu_game_activity")){
            selectNotice(true);
        } else if(v.getTag().equals("uu_game_method")){
            selectStrategy(true);
        }
    }

    private void selectNotice() {
        selectNotice(false);
    }

    /**
     * isClick is true only for user taps; restore calls pass false so the saved secondIndex
     * survives.
     */
    private void selectNotice(boolean isClick) {
        firstIndex = 2;
        // This follows the same order as the announcement tab: attach, set the list, then notify.
        mAdapterActivity = new ForumAdapter(ForumActivity.this,mWebView,mRecyclerView);
        mRecyclerView.setAdapter(mAdapterActivity);
        mAdapterActivity.setmList(mActivityList);
        mAdapterActivity.notifyDataSetChanged();

        methodButtom.setVisibility(View.INVISIBLE);
        activityButtom.setVisibility(View.VISIBLE);
        announcementButtom.setVisibility(View.INVISIBLE);
        if (isClick){
            secondIndex = 0;
        }
    }

    private void selectStrategy() {
        selectStrategy(false);
    }

    /**
     * Mirrors selectNotice for mMethodList, with firstIndex 1 and the method indicator.
     */
    private void selectStrategy(boolean isClick) {
        firstIndex = 1;
        mAdapterMethod = new ForumAdapter(ForumActivity.this,mWebView,mRecyclerView);
        mRecyclerView.setAdapter(mAdapterMethod);
        mAdapterMethod.setmList(mMethodList);
        mAdapterMethod.notifyDataSetChanged();

        methodButtom.setVisibility(View.VISIBLE);
        activityButtom.setVisibility(View.INVISIBLE);
        announcementButtom.setVisibility(View.INVISIBLE);
        if (isClick){
            secondIndex = 0;
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(FIRST_POS,firstIndex);
        outState.putInt(SECOND_POS,secondIndex);
        outState.putString(DATA,dataStr);
    }
}
