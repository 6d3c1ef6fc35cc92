/*
 * Drives the gift page in a fixed order. onCreate adds or restores the three tab fragments, wires
 * the tab bar and buttons, registers a local broadcast receiver for five result actions, and binds
 * the SDK service; once bound, fbActInit starts the flow. Each binder call answers by local
 * broadcast with a result flag and a data string: success hands the JSON list to showGifts, which
 * rebuilds the invite and like lists and the share item, and failure shows a tip. The tab field
 * decides which list a row click indexes and whether the share button shows. onDestroy unregisters
 * and unbinds.
 */
package com.rallevia.android.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.facebook.ui.view.ChoiceBar;
import com.rallevia.android.sdk.facebook.ui.view.ChoiceBarTab;
import com.rallevia.android.sdk.gift.ui.InviteGiftFragment;
import com.rallevia.android.sdk.gift.ui.LikeGiftFragment;
import com.rallevia.android.sdk.gift.ui.ShareGiftFragment;
import com.rallevia.android.sdk.gift.ui.TipDialogFragment;
import com.rallevia.android.sdk.service.QuickGameSdkService;
import com.rallevia.android.sdk.service.binder.FacebookBinder;
import com.rallevia.android.sdk.social.gift.data.GiftItem;
import com.rallevia.android.sdk.utils.log.QGLog;
import com.rallevia.sdk.ui.FaceBookFanPage;
import com.rallevia.sdk.utils.FTSDKUtils;
import com.rallevia.share.ShareSDK;
import com.rallevia.share.listener.SDKShareListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Facebook gift page, opened by QuickGameManager.callFacebookShare with the game's serverId
 * and roleId. Its three tabs (invite, like, share) show the back end's gift activities, which the
 * SDK service's FacebookBinder fetches; a done activity's gift is claimed here. Every binder call
 * answers with the account's whole activity list, which refills the tabs.
 */
public class FacebookShareActivity extends FragmentActivity
        implements InviteGiftFragment.ItemClickListener, LikeGiftFragment.ItemClickListener {
    private static final String TAG = "QGFacebookShareActivity";
    /**
     * One broadcast action per binder call (init, invite, like, share and claim); the receiver
     * handles all of them the same way.
     */
    private static final String[] ACTIONS = {
            "com.rallevia.android.sdk.FB_ACT_INIT",
            "com.rallevia.android.sdk.FB_INVITE_EVENT",
            "com.rallevia.android.sdk.FB_LIKE_EVENT",
            "com.rallevia.android.sdk.FB_SHARE_EVENT",
            "com.rallevia.android.sdk.FB_USER_CLAIM_EVENT"};
    /**
     * Tab indexes follow the order in which the three ChoiceBarTab entries are added in onCreate.
     */
    private static final int TAB_INVITE = 0;
    private static final int TAB_LIKE = 1;
    private static final int TAB_SHARE = 2;

    private String serverId;
    private String roleId;
    private FacebookBinder binder;

    private ChoiceBar choiceBar;
    private int tab = TAB_INVITE;
    private TextView shareButton;
    private InviteGiftFragment inviteFragment;
    private LikeGiftFragment likeFragment;
    private ShareGiftFragment shareFragment;

    /**
     * Kept in the same order as the rows each fragment's adapter receives, so a clicked position
     * indexes the matching GiftItem.
     */
    private final List<GiftItem> inviteItems = new ArrayList<>();
    private final List<GiftItem> likeItems = new ArrayList<>();
    /**
     * Null until a list with a share activity arrives; showShareButton hides the button while it
     * is null.
     */
    private GiftItem shareItem;
    /**
     * The share page address loaded last, so a refreshed list with the same address does not
     * reload the share fragment.
     */
    private String loadedUrl;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (FacebookBinder) service;
            // Loads the activity list as soon as the service connects.
            binder.fbActInit(serverId, roleId);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // binder is null before the first connection and after a disconnect.
            binder = null;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            QGLog.d(TAG, intent.getAction() + " " + data);
            // A missing result extra counts as failure, and errorMessage then reads the data as an
            // error object.
            if (intent.getBooleanExtra("result", false)) {
                showGifts(data);
            } else {
                showTip(errorMessage(data));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hw_activity_facebook_share);
        serverId = getIntent().getStringExtra("serverId");
        roleId = getIntent().getStringExtra("roleId");

        FragmentManager fragmentManager = getSupportFragmentManager();
        // On a fresh start the three fragments are added with only the invite one visible. After a
        // restore the fragment manager already holds them, so they are found by tag, since adding
        // them again would stack duplicates.
        if (savedInstanceState == null) {
            inviteFragment = InviteGiftFragment.newInstance();
            likeFragment = LikeGiftFragment.newInstance();
            shareFragment = ShareGiftFragment.newInstance();
            // commitNow attaches the fragments at once, before the receiver and service set up
            // below can deliver a list to them.
            fragmentManager.beginTransaction()
                    .add(R.id.hw_gift_content, inviteFragment, "invite")
                    .add(R.id.hw_gift_content, likeFragment, "like")
                    .add(R.id.hw_gift_content, shareFragment, "share")
                    .hide(likeFragment)
                    .hide(shareFragment)
                    .commitNow();
        } else {
            inviteFragment = (InviteGiftFragment) fragmentManager.findFragmentByTag("invite");
            likeFragment = (LikeGiftFragment) fragmentManager.findFragmentByTag("like");
            shareFragment = (ShareGiftFragment) fragmentManager.findFragmentByTag("share");
        }

        choiceBar = findViewById(R.id.hw_gift_tabs);
        choiceBar.addTab(new ChoiceBarTab(this, R.drawable.hw_gift_tab_bg, getString(R.string.hw_gift_tab_invite)))
                .addTab(new ChoiceBarTab(this, R.drawable.hw_gift_tab_bg, getString(R.string.hw_gift_tab_like)))
                .addTab(new ChoiceBarTab(this, R.drawable.hw_gift_tab_bg, getString(R.string.hw_gift_tab_share)));
        // onTabChanged hides the old tab's fragment and onTabSelected shows the new one, keeping
        // tab in step with the visible fragment.
        choiceBar.setOnTabSelectedListener(new ChoiceBar.TabListener() {
            @Override
            public void onTabSelected(int pos) {
                showTab(pos);
            }

            @Override
            public void onTabReselected(int pos) {
                showTab(pos);
            }

            @Override
            public void onTabChanged(int oldPosition, int newPosition) {
                getSupportFragmentManager().beginTransaction().hide(tabFragment(oldPosition)).commitNow();
            }
        });

        shareButton = findViewById(R.id.hw_gift_share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button shows only while shareItem is set. A claimable share is claimed, an
                // unclaimed share that is not yet claimable starts a share, and a claimed one does
                // nothing.
                if (shareItem.isClaimable()) {
                    claim(shareItem);
                } else if (!shareItem.isClaimed()) {
                    shareToFacebook();
                }
            }
        });
        findViewById(R.id.hw_gift_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        Intent service = new Intent("com.rallevia.android.sdk.FACEBOOK_SHARE_SERVICE");
        service.setClass(this, QuickGameSdkService.class);
        // BIND_AUTO_CREATE starts the service if needed. The receiver is registered before
        // binding, so the answer to fbActInit from onServiceConnected is not missed.
        bindService(service, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The tab bar restores its tab with the views; the clicks and the share button follow it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Without this, tab would stay TAB_INVITE after a restore, and row clicks would index the
        // invite list while another tab shows.
        tab = choiceBar.getCurrentItemPosition();
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate: the receiver and the service binding.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to ShareSDK so the Facebook share dialog can report back to the
        // listener in shareToFacebook.
        ShareSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A row of the invite or the like tab, whichever is showing: a done activity's gift is
     * claimed; an open like opens the game's Facebook page and counts the like; an open invite
     * tells what it asks for.
     */
    @Override
    public void onItemClick(View view, int pos) {
        // Only the invite and like fragments report row clicks here, so any tab other than like is
        // treated as invite.
        if (tab == TAB_LIKE) {
            GiftItem item = likeItems.get(pos);
            if (item.isClaimable()) {
                claim(item);
            } else if (!item.isCompletable()) {
                new FaceBookFanPage().likeFanPage(this, null);
                binder.fbLikeEvent(serverId, roleId, "edge.create", FTSDKUtils.getMetaData(this, "SDKFanUrl"));
            }
        } else {
            GiftItem item = inviteItems.get(pos);
            if (item.isClaimable()) {
                claim(item);
            } else if (!item.isClaimed()) {
                // An invite that is neither claimable nor claimed only shows its description as a
                // tip.
                showTip(item.getDescription());
            }
        }
    }

    private void claim(GiftItem item) {
        // The answer comes back through the receiver as a fresh list, which updates the rows and
        // the share button.
        binder.fbUserClaimEvent(serverId, roleId, item.getActId(), "1");
    }

    /**
     * Shares the share tab's picture on Facebook and tells the back end whether the share was
     * made ("1") or not ("0").
     */
    private void shareToFacebook() {
        // The address is captured before sharing, so the report names the item that was shared
        // even if a refreshed list replaces shareItem meanwhile.
        final String url = shareItem.getFbUrl();
        ShareSDK.getInstance().fbShareContentImage(this, shareFragment.captureBitmap(), shareItem.getTitle(), new SDKShareListener() {
            @Override
            public void shareSuccess(String msg) {
                binder.fbShareEvent(serverId, roleId, url, "1");
            }

            @Override
            public void shareFail(String msg) {
                // A failed share and a cancelled one are both reported as "0".
                binder.fbShareEvent(serverId, roleId, url, "0");
            }

            @Override
            public void shareCancel() {
                binder.fbShareEvent(serverId, roleId, url, "0");
            }
        });
    }

    private void showGifts(String data) {
        try {
            JSONArray list = new JSONArray(data);
            // Lists and adapters are cleared and refilled together, so positions in each adapter
            // keep matching its list.
            inviteItems.clear();
            likeItems.clear();
            inviteFragment.clearAdapter();
            likeFragment.clearAdapter();
            for (int i = 0; i < list.length(); i++) {
                GiftItem item = new GiftItem(list.getJSONObject(i));
                if (GiftItem.TYPE_INVITE.equals(item.getActType())) {
                    inviteItems.add(item);
                    inviteFragment.addItem(item);
                } else if (GiftItem.TYPE_LIKE.equals(item.getActType())) {
                    likeItems.add(item);
                    likeFragment.addItem(item);
                } else if (GiftItem.TYPE_SHARE.equals(item.getActType())) {
                    // Only the last share entry in the list is kept; shareItem is not cleared
                    // first, so a list without a share entry keeps the previous one.
                    shareItem = item;
                }
            }
            // Reloads only when the address changed; for example, a claim answer with the same
            // share address leaves the loaded page as it is.
            if (shareItem != null && !shareItem.getFbUrl().equals(loadedUrl)) {
                loadedUrl = shareItem.getFbUrl();
                shareFragment.loadUrl(loadedUrl);
            }
            showShareButton();
        } catch (Exception e) {
            // Data that is not a JSON array of valid items ends here with the generic connection
            // tip, and the lists may stay cleared.
            QGLog.LogException(e);
            showTip(getString(R.string.qg_err_connect_service));
        }
    }

    private void showTab(int position) {
        tab = position;
        getSupportFragmentManager().beginTransaction().show(tabFragment(position)).commitNow();
        showShareButton();
    }

    private Fragment tabFragment(int position) {
        if (position == TAB_INVITE) {
            return inviteFragment;
        }
        // Any position other than invite or like maps to the share fragment.
        return position == TAB_LIKE ? likeFragment : shareFragment;
    }

    /**
     * Under the share tab: share while the share is not made, then claim, then claimed.
     */
    private void showShareButton() {
        if (tab != TAB_SHARE || shareItem == null) {
            shareButton.setVisibility(View.GONE);
            return;
        }
        shareButton.setVisibility(View.VISIBLE);
        // Disabled once claimed, so the click handler only ever chooses between share and claim.
        shareButton.setEnabled(!shareItem.isClaimed());
        if (shareItem.isClaimed()) {
            shareButton.setText(R.string.hw_gift_claimed);
        } else if (shareItem.isClaimable()) {
            shareButton.setText(R.string.hw_gift_claim);
        } else {
            shareButton.setText(R.string.hw_gift_share);
        }
    }

    private String errorMessage(String data) {
        try {
            // Failure data is read as a JSON object; invalid JSON or an empty message falls back
            // to the generic connection text.
            String message = new JSONObject(data).optString("message");
            if (!message.isEmpty()) {
                return message;
            }
        } catch (Exception e) {
            QGLog.LogException(e);
        }
        return getString(R.string.qg_err_connect_service);
    }

    private void showTip(String message) {
        TipDialogFragment.newInstance(message).show(getSupportFragmentManager(), "tip");
    }
}
