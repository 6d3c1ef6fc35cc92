/*
 * Robolectric tests for the service that loads a page in its WebView. The first test follows the
 * whole path: QuickGameSdkService handles a message and starts QGConnectionService through the
 * application. The test then builds that service from the captured intent, checks which URL its
 * WebView loaded, and sends a second command with action connect_end to stop it. The second test
 * feeds the WebView client a certificate error and clicks the dialog's positive button, then
 * checks that the handler is cancelled rather than told to proceed.
 */
package com.rallevia.android.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.os.Message;
import android.webkit.SslErrorHandler;

import com.rallevia.android.sdk.QuickGameSdkImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QGConnectionServiceTest {

    @Test
    public void theSdkServiceStartsTheConnectionAndConnectEndStopsIt() {
        QuickGameSdkService sdkService = Robolectric.buildService(QuickGameSdkService.class).create().get();
        // A message with what 3 and the page URL as obj is what makes the SDK service start the
        // connection service. The started intent is only read back from the application shadow,
        // not run.
        sdkService.handleMessage(Message.obtain(null, 3, "http://127.0.0.1:18321/page/agreement"));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(QGConnectionService.class.getName(), start.getComponent().getClassName());

        // The service is built from the captured intent so it sees the same action and extras, and
        // start id 1 marks its first command.
        ServiceController<QGConnectionService> controller = Robolectric.buildService(QGConnectionService.class, start).create().startCommand(0, 1);
        QGConnectionService service = controller.get();
        assertEquals("http://127.0.0.1:18321/page/agreement", shadowOf(service.webView).getLastLoadedUrl());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The second command, with start id 2 and action connect_end, must both clear the WebView
        // to an empty URL and make the service stop itself.
        controller.withIntent(new Intent("connect_end")).startCommand(0, 2);
        assertEquals("", shadowOf(service.webView).getLastLoadedUrl());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aPageWhoseCertificateFailedIsNotLoaded() {
        // An activity is set on the SDK first, and the certificate error then produces an alert
        // dialog that the test reads back.
        QuickGameSdkImpl.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        QGConnectionService service = Robolectric.buildService(QGConnectionService.class).create().get();
        StringBuilder answers = new StringBuilder();
        // The handler appends each answer in order, so the final string shows which call came and
        // whether it came more than once.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.append("proceed ");
            }

            @Override
            public void cancel() {
                answers.append("cancel ");
            }
        };
        shadowOf(service.webView).getWebViewClient().onReceivedSslError(service.webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://127.0.0.1:18321/page/agreement"));
        // Clicking the positive button and then idling the main looper lets any posted reaction
        // run before the answers are read, and only a single cancel may result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel ", answers.toString());
    }
}
