/*
 * Binds each InviteItem to a row view, reusing recycled rows and caching their child views in a
 * ViewHolder kept as the view's tag. The gift's state icon picks both the button background and,
 * through awardLabel, its text; LikeAdapter uses the same mapping. Each click hands the row's
 * position, view and holder to the listener.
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
import com.rallevia.android.sdk.gift.model.InviteItem;

/**
 * Rows of the invite gift tab: the mail icon, the gift's text, the progress and, when the gift
 * has one, its state button. A click anywhere on a row goes to the listener.
 */
public class InviteAdapter extends ArrayAdapter<InviteItem> {
    /**
     * Read at click time, so a listener set after rows are built still applies; while it is null,
     * clicks do nothing.
     */
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, View view, ViewHolder holder);
    }

    public static class ViewHolder {
        public ImageView mail;
        public TextView title;
        public TextView description;
        public TextView progress;
        public TextView award;
    }

    public InviteAdapter(Context context) {
        super(context, R.layout.hw_item_invite_gift);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflation and the findViewById lookups happen only for a new row; a recycled row already
        // carries its holder in the tag.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.hw_item_invite_gift, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.mail = view.findViewById(R.id.hw_gift_icon);
            holder.title = view.findViewById(R.id.hw_gift_title);
            holder.description = view.findViewById(R.id.hw_gift_description);
            holder.progress = view.findViewById(R.id.hw_gift_progress);
            holder.award = view.findViewById(R.id.hw_gift_award);
            view.setTag(holder);
        }
        // Works on recycled rows because every row this adapter makes gets a ViewHolder tag.
        final ViewHolder holder = (ViewHolder) view.getTag();
        InviteItem item = getItem(position);
        holder.mail.setImageResource(item.getMailIcon());
        holder.title.setText(item.getMainText());
        holder.description.setText(item.getSubText());
        // Shown as current over total, for example 3 and 5 give "3/5".
        holder.progress.setText(item.getCurrentNum() + "/" + item.getTotalNum());
        // Recycled rows may have been hidden or shown before, so visibility is set in both
        // branches; a null icon hides the button.
        if (item.getAwardIcon() == null) {
            holder.award.setVisibility(View.GONE);
        } else {
            holder.award.setVisibility(View.VISIBLE);
            holder.award.setBackgroundResource(item.getAwardIcon());
            holder.award.setText(awardLabel(item.getAwardIcon()));
        }
        // Set on every bind so the click uses this bind's position and holder, not those of the
        // item the recycled row showed before.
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

    /**
     * The word on a gift's state button: claimed, not done yet, or claim.
     */
    public static int awardLabel(int iconResId) {
        // Only these two drawables have their own words; any other icon id gives the claim word.
        if (iconResId == R.drawable.hw_gift_claimed) {
            return R.string.hw_gift_claimed;
        }
        if (iconResId == R.drawable.hw_unfini) {
            return R.string.hw_gift_unfinished;
        }
        return R.string.hw_gift_claim;
    }
}
