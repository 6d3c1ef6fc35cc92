package com.rallevia.android.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QGConnectionServiceTest {

    @Test
    public void theSdkServiceStartsTheConnectionAndConnectEndStopsIt() {
        QuickGameSdkService sdkService = Robolectric.buildService(QuickGameSdkService.class).create().get();
        sdkService.handleMessage(Message.obtain(null, 3, "http://127.0.0.1:18321/page/agreement"));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(QGConnectionService.class.getName(), start.getComponent().getClassName());

        ServiceController<QGConnectionService> controller = Robolectric.buildService(QGConnectionService.class, start).create().startCommand(0, 1);
        QGConnectionService service = controller.get();
        assertEquals("http://127.0.0.1:18321/page/agreement", shadowOf(service.webView).getLastLoadedUrl());
        assertFalse(shadowOf(service).isStoppedBySelf());

        controller.withIntent(new Intent("connect_end")).startCommand(0, 2);
        assertEquals("", shadowOf(service.webView).getLastLoadedUrl());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
