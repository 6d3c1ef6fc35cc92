/*
 * Shows the announcement text held in QuickGameSdkImpl.noticeContent. Its continue button asks the
 * hosting HWLoginActivity which login page to show, then switches to that page. readFlag reads a
 * boolean from the private "information" preferences and gives the default when the key is absent.
 */
package com.rallevia.android.sdk.web;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallevia.android.sdk.QuickGameSdkImpl;
import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.activity.HWLoginActivity;

/**
 * The back end's announcement before the login page; continue goes on to the login page.
 */
public class Announcement extends BaseFragment {

    public static Announcement newInstance() {
        return new Announcement();
    }

    /**
     * A switch the game keeps in the "information" preferences.
     */
    public static boolean readFlag(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences("information", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fragment_announcement, container, false);
        TextView contentText = view.findViewById(R.id.tv_content);
        // The text is read once, when the view is built, so later changes to noticeContent do not
        // show until the view is created again.
        contentText.setText(QuickGameSdkImpl.noticeContent);
        view.findViewById(R.id.tv_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the host is an HWLoginActivity; any other host throws ClassCastException
                // here.
                HWLoginActivity activity = (HWLoginActivity) getActivity();
                activity.switchFragment(activity.selectLoginFragment());
            }
        });
        return view;
    }
}
