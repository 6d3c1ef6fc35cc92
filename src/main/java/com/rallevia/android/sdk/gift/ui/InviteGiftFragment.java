/*
 * Shows a list of invite gifts and forwards row clicks to the host. onCreateView keeps the
 * inflated root, and onActivityCreated builds the InviteAdapter on it. Only after that can addItem
 * and clearAdapter be called, since both use the adapter. Each GiftItem becomes an InviteItem with
 * a fixed mail icon and an award icon chosen from its claim status. Clicks pass from the adapter
 * to the listener taken from the host in onAttach, which onDetach clears again.
 */
package com.rallevia.android.sdk.gift.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.social.adapter.InviteAdapter;
import com.rallevia.android.sdk.social.gift.data.GiftItem;
import com.rallevia.android.sdk.gift.model.InviteItem;
import com.rallevia.android.sdk.web.BaseFragment;

/**
 * <p>
 * Invite Gift Fragment
 */
public class InviteGiftFragment extends BaseFragment {
    public View rootView;

    public InviteAdapter adapter;

    public ListView listView;

    public ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(View view, int pos);
    }

    public InviteGiftFragment() {
    }

    public static InviteGiftFragment newInstance() {
        Bundle args = new Bundle();

        InviteGiftFragment fragment = new InviteGiftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Claimed is checked before claimable. A gift that is neither gets null, so its row has no
     * award icon.
     */
    public final Integer resolveIcon(GiftItem item) {
        if(item.isClaimed()){
            return R.drawable.hw_gift_claimed;
        } else if(item.isClaimable()) {
            return R.drawable.hw_btn_claim_selector;
        }
        return null;
    }

    public final InviteItem buildInviteItem(GiftItem giftItem){
        Log.d("QGInviteGiftFragment", giftItem.getDebugInfo());
        return new InviteItem(
                giftItem.getTitle(),
                giftItem.getDescription(),
                R.drawable.hw_ico_read_mail,
                resolveIcon(giftItem),
                giftItem.getCurrentNum(),
                giftItem.getTotalNum()
        );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupList(rootView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement ItemClickListener, otherwise this cast throws ClassCastException
        // when the fragment attaches.
        listener = (ItemClickListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(
                R.layout.hw_fragment_invite_gift, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // remove listener
        listener = null;
    }

    @Override
    public boolean shouldDisplayEmpty() {
        return false;
    }

    public final void setupList(View rootView) {
        // find views
        listView = rootView.findViewById(R.id.hw_list_view_invert_gift);
        listView.setVisibility(View.VISIBLE);

        // construct adapter
        adapter = new InviteAdapter(getContext());
        adapter.setOnItemClickListener(new InviteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, final View view, final InviteAdapter.ViewHolder holder) {
                // This check covers clicks that arrive after onDetach has cleared the listener.
                if( listener != null ){
                    listener.onItemClick(view, position);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    public void clearAdapter() {
        adapter.clear();
    }

    public void addItem(GiftItem giftItem){
        // Each call appends one converted row, so callers clear first when reloading to avoid
        // duplicates.
        adapter.add(buildInviteItem(giftItem));
    }
}
