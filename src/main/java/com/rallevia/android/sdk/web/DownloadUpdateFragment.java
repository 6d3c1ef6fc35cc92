/*
 * Shows the update prompt. Tapping its button reads the download address from the current
 * session's version info and opens it with an ACTION_VIEW intent, so the system picks the app that
 * handles it.
 */
package com.rallevia.android.sdk.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.service.UserSession;

/**
 * Asks for the game's newer version: the button opens its store page.
 */
public class DownloadUpdateFragment extends BaseFragment {

    public static DownloadUpdateFragment newInstance() {
        return new DownloadUpdateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fragment_download_update, container, false);
        view.findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so the session must by then hold user info with version info,
                // or this chain fails.
                String url = UserSession.getInstance().getUserInfo().getVersionInfo().getDownloadUrl();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        return view;
    }
}
