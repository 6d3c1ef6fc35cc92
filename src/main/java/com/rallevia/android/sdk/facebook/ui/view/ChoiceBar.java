/*
 * Lays out one horizontal row of equally wide tabs and tracks which one is selected. Each tab
 * added through addTab gets its index as its position, plus a click handler. The handler compares
 * that index with selectedPosition, reports a reselect or a change to the TabListener, and moves
 * the selected flag from the old tab view to the new one. setCurrentItem uses the same path by
 * posting a simulated click. The saved instance state carries selectedPosition so the selection is
 * reapplied after recreation.
 */
package com.rallevia.android.sdk.facebook.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

/**
 * <p> The horizontal selectable menu (like tabs in divide content).
 */
public class ChoiceBar extends LinearLayout {
    // we will build a static set of tabs in this ViewGroup
    public LinearLayout tabContainer;
    /**
     * Every tab shares this object: zero width with weight 1 splits the row equally, so three tabs
     * each take a third of the width.
     */
    public LinearLayout.LayoutParams tabParams;

    // selection
    public int selectedPosition;
    public TabListener tabSelectedListener;

    public interface TabListener{
        void onTabSelected(int pos);
        void onTabReselected(int pos);
        void onTabChanged(int oldPosition, int newPosition);
    }

    public ChoiceBar(Context context) {
        this(context, null);
    }

    public ChoiceBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChoiceBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new AccelerateDecelerateInterpolator();
        // Position 0 starts selected, which matches ChoiceBarTab marking itself selected when it
        // is given position 0.
        selectedPosition = 0;
        initViews(context, attrs);
    }

    public int getCurrentItemPosition() {
        return selectedPosition;
    }

    public final void initViews(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);

        // setup tabs
        tabContainer = new LinearLayout(context);
        tabContainer.setBackgroundColor(Color.TRANSPARENT);
        tabContainer.setOrientation(HORIZONTAL);
        addView(tabContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // tab layout params
        tabParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        tabParams.weight = 1.0f;
    }

    public ChoiceBar addTab(final ChoiceBarTab tab) {
        tab.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Without a listener the click is ignored entirely, so the selection never moves
                // until setOnTabSelectedListener has been called.
                if (null == tabSelectedListener) {
                    return;
                }

                final int position = tab.getTabPosition();
                if (selectedPosition == position) {
                    tabSelectedListener.onTabReselected(position);
                    return;
                }

                // change, notify
                tabSelectedListener.onTabChanged(selectedPosition, position);
                tab.setSelected(true);
                tabSelectedListener.onTabSelected(position);
                tabContainer.getChildAt(selectedPosition).setSelected(false);
                selectedPosition = position;
            }
        });

        // The child count before adding equals the new tab's index, so positions run 0, 1, 2 in
        // add order and match later getChildAt lookups.
        tab.setTabPosition(tabContainer.getChildCount());
        tab.setLayoutParams(tabParams);

        // add tab
        tabContainer.addView(tab);

        return this;
    }

    /**
     * Posting runs the click later from the container's message queue, through the same handler
     * and listener calls as a user tap. The position must index an existing tab, and a listener
     * must be set for the selection to change.
     */
    public void setCurrentItem(final int position) {
        tabContainer.post(new Runnable() {
            public void run() {
                tabContainer.getChildAt(position).performClick();
            }
        });
    }

    public void setOnTabSelectedListener(TabListener listener) {
        tabSelectedListener = listener;
    }

    // for state saving

    @Override
    public Parcelable onSaveInstanceState() {
        // store current selected position
        Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, selectedPosition);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state is cast directly, so it must be the SavedState produced by
        // onSaveInstanceState.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // update change in ui
        if (selectedPosition != savedState.position) {
            // Views are only touched when the restored index differs. For example, current 0 and
            // saved 2 clears tab 0 and selects tab 2; both indexes must exist among the tabs. No
            // listener callback fires here.
            tabContainer.getChildAt(selectedPosition).setSelected(false);
            tabContainer.getChildAt(savedState.position).setSelected(true);
        }

        selectedPosition = savedState.position;
    }

    public static class SavedState extends BaseSavedState {
        public int position;

        /**
         * Position is read after the superclass state, mirroring the write order in writeToParcel.
         */
        public SavedState(Parcel in) {
            super(in);
            position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(position);
        }

        public SavedState(Parcelable superState, int position) {
            super(superState);
            this.position = position;
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

    }

}
