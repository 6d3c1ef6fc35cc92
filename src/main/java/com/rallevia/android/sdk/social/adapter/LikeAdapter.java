/*
 * Binds each LikeItem to a row view the same way InviteAdapter does, with a ViewHolder cached in
 * the view's tag and recycled rows reused. There is no progress text, and the state button's text
 * comes from InviteAdapter.awardLabel, so both tabs map icons to words alike.
 */
package com.rallevia.android.sdk.social.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.gift.model.LikeItem;

/**
 * Rows of the like gift tab: the like icon, the gift's text and its state button. A click
 * anywhere on a row goes to the listener.
 */
public class LikeAdapter extends ArrayAdapter<LikeItem> {
    /**
     * Read at click time; while it is null, clicks do nothing.
     */
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, View view, ViewHolder holder);
    }

    public static class ViewHolder {
        public ImageView praise;
        public TextView title;
        public TextView description;
        public TextView state;
    }

    public LikeAdapter(Context context) {
        super(context, R.layout.hw_item_like_gift);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflation and view lookups happen only for new rows; recycled rows keep their holder
            // in the tag.
            view = LayoutInflater.from(getContext()).inflate(R.layout.hw_item_like_gift, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.praise = view.findViewById(R.id.hw_gift_icon);
            holder.title = view.findViewById(R.id.hw_gift_title);
            holder.description = view.findViewById(R.id.hw_gift_description);
            // In this layout the state button is the hw_gift_award view.
            holder.state = view.findViewById(R.id.hw_gift_award);
            view.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) view.getTag();
        LikeItem item = getItem(position);
        holder.praise.setImageResource(item.getPraiseIcon());
        holder.title.setText(item.getMainText());
        holder.description.setText(item.getSubText());
        // Unlike invite rows, the button's visibility is never changed here, so it stays as the
        // layout sets it.
        holder.state.setBackgroundResource(item.getStateIcon());
        holder.state.setText(InviteAdapter.awardLabel(item.getStateIcon()));
        // Set on every bind so a recycled row reports this bind's position and holder.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, v, holder);
                }
            }
        });
        return view;
    }
}
