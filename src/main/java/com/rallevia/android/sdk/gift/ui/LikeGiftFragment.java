/*
 * Shows a list of like gifts and forwards row clicks to the host activity. The root view kept in
 * onCreateView is used in onActivityCreated to build the LikeAdapter, which addItem and
 * clearAdapter then need. Each GiftItem becomes a LikeItem with a fixed like icon and a state icon
 * chosen from its status. The host listener is set in onAttach and cleared in onDetach.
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
import com.rallevia.android.sdk.social.adapter.LikeAdapter;
import com.rallevia.android.sdk.social.gift.data.GiftItem;
import com.rallevia.android.sdk.gift.model.LikeItem;
import com.rallevia.android.sdk.web.BaseFragment;

/**
 * <p>
 * Like Gift tab in tabs of Gift dialog
 */
public class LikeGiftFragment extends BaseFragment {
    public View rootView;

    public LikeAdapter adapter;

    public ListView listView;

    public ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(View view, int pos);
    }

    public LikeGiftFragment() {
    }

    public static LikeGiftFragment newInstance() {
        Bundle args = new Bundle();

        LikeGiftFragment fragment = new LikeGiftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Claimed is checked before completable, and any other gift falls back to the unfinished icon.
     * The result is unboxed into LikeItem's int field, so this branch order guarantees it is never
     * null.
     */
    public final Integer resolveIcon(GiftItem item) {
        if(item.isClaimed()){
            return R.drawable.hw_gift_claimed;
        } else if(item.isCompletable()) {
            return R.drawable.hw_btn_claim_selector;
        }
        return R.drawable.hw_unfini;
    }

    public final LikeItem buildLikeItem(GiftItem giftItem){
        Log.d("QGLikeGiftFragment", giftItem.getLikeDebugInfo());
        return new LikeItem(
                giftItem.getTitle(),
                giftItem.getDescription(),
                R.drawable.hw_like_gift,
                resolveIcon(giftItem)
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

        // This cast throws ClassCastException if the host does not implement ItemClickListener.
        listener = (ItemClickListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.hw_fragment_like_gift, container, false);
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
        listView = rootView.findViewById(R.id.hw_list_view_like_gift);
        listView.setVisibility(View.VISIBLE);

        // construct adapter
        adapter = new LikeAdapter(getContext());
        adapter.setOnItemClickListener(new LikeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, final View view, final LikeAdapter.ViewHolder holder) {
                // Clicks after detaching are dropped because the listener is null by then.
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

    public void addItem(GiftItem giftItem) {
        // Rows are appended, so reloading needs clearAdapter first, and setupList must already
        // have run.
        adapter.add(buildLikeItem(giftItem));
    }
}
