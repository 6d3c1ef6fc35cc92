package com.rallevia.android.sdk.web;

import androidx.fragment.app.Fragment;

import com.rallevia.android.sdk.device.ValidationUtils;

/**
 * A page of the SDK's screens. The host asks it first about the back key and shows errors on it.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * True when the page handled the back key itself; by default the page's shouldDisplayEmpty
     * answers.
     */
    public boolean onBackPressed() {
        // Returns false, meaning not handled, unless a subclass overrides this or
        // shouldDisplayEmpty.
        return shouldDisplayEmpty();
    }

    /**
     * The back-key answer of pages that keep their content when back is pressed.
     */
    public boolean shouldDisplayEmpty() {
        // False lets the host act on the back key itself.
        return false;
    }

    /**
     * Shows an error that happened while this page was on screen.
     */
    public void showError(String message) {
        ValidationUtils.showToast(message);
    }
}
