/*
 * Wraps a full-size, centered TextView as one tab of ChoiceBar, and the tab's selected state
 * switches the label between two text colors. The position starts at -1 and is set by ChoiceBar
 * when the tab is added. Receiving position 0 selects the tab at once, so the first tab shows as
 * selected without any click.
 */
package com.rallevia.android.sdk.facebook.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rallevia.android.sdk.R;

/**
 * <p>
 * Wrapper class that used as a single element in {@link com.rallevia.android.sdk.facebook.ui.view.ChoiceBar}
 */
public class ChoiceBarTab extends FrameLayout {
    // setting vars
    public TextView label;

    public int tabPosition;

    public Context context;

    public ChoiceBarTab(Context context, int bgResId, String title) {
        this(context, null, bgResId, title);
    }

    public ChoiceBarTab(Context context, AttributeSet attrs, int bgResId, String title) {
        this(context, attrs, 0, bgResId, title);
    }

    public ChoiceBarTab(Context context, AttributeSet attrs, int defStyleAttr, int bgResId, String title) {
        super(context, attrs, defStyleAttr);

        // default values;
        tabPosition = -1;

        initView(context, bgResId, title);
    }

    public final void initView(Context context, int bgResId, String title) {
        this.context = context;
        // the 'label'
        label = new TextView(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        label.setBackgroundResource(bgResId);
        // The label starts in the unselected color, the same one setSelected(false) applies.
        label.setTextColor(this.context.getResources().getColor(R.color.hw_dialog_content_textColor_b));
        label.setText(title);
        label.setGravity(Gravity.CENTER);
        // setPadding takes pixels, so the top 14 and bottom 24 do not scale with screen density,
        // unlike the 16sp text size below.
        label.setPadding(0, 14, 0, 24);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        label.setLayoutParams(params);
        addView(label);
    }

    public int getTabPosition() {
        return tabPosition;
    }

    @Override
    public void setSelected(boolean selected) {
        // The parent call updates the frame's own state. The label gets the same flag so that a
        // state-dependent background from bgResId can react to it.
        super.setSelected(selected);

        if (selected) {
            // change label text color
            label.setTextColor(context.getResources().getColor(R.color.hw_dialog_content_textColor_a));
            label.setSelected(true);
        } else {
            label.setTextColor(context.getResources().getColor(R.color.hw_dialog_content_textColor_b));
            label.setSelected(false);
        }
    }

    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;

        // auto-select
        if (tabPosition == 0) {
            // Only the first tab selects itself here; any other position leaves the current state
            // as it is.
            setSelected(true);
        }
    }
}
