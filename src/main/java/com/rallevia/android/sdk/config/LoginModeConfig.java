package com.rallevia.android.sdk.config;

import android.content.Context;

import com.rallevia.android.sdk.QuickGameSdkImpl;
import com.rallevia.android.sdk.device.SdkUtils;

/**
 * Which login pages and buttons the game asks for, read once from the manifest meta-data of the
 * same names: japanMode (the Japanese pages), quickMode (the one-tap page), hideAgreement,
 * loginType6Supported and googleSupported.
 */
public class LoginModeConfig {
    private static LoginModeConfig instance;

    public boolean japanMode;
    public boolean quickMode;
    public boolean hideAgreement;
    public boolean loginType6Supported;
    public boolean googleSupported;

    private LoginModeConfig(Context context) {
        japanMode = SdkUtils.getMetaDataBoolean(context, "japanMode");
        quickMode = SdkUtils.getMetaDataBoolean(context, "quickMode");
        hideAgreement = SdkUtils.getMetaDataBoolean(context, "hideAgreement");
        loginType6Supported = SdkUtils.getMetaDataBoolean(context, "loginType6Supported");
        googleSupported = SdkUtils.getMetaDataBoolean(context, "googleSupported");
    }

    /**
     * Read once per process on first use, from the SDK's context, which must be set by then; later
     * meta-data changes are not seen.
     */
    public static synchronized LoginModeConfig getInstance() {
        if (instance == null) {
            instance = new LoginModeConfig(QuickGameSdkImpl.getInstance().getContext());
        }
        return instance;
    }
}
