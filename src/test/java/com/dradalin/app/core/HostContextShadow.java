/*
 * Robolectric shadow of the framework's ContextImpl. startService passes on a copy of the intent,
 * so changes the caller makes afterwards don't reach the recorded intent. getExternalFilesDir
 * returns null while noExternalStorage is set.
 */
package com.dradalin.app.core;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

/**
 * Records a copy of each started service intent, as Android parcels it at the call, so that a
 * caller changing the intent afterwards doesn't change what was sent; and can take the external
 * files folder away, as a device without external storage does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContextShadow extends ShadowContextImpl {
    /**
     * Static, so it is shared by every test, and DownloadTest resets it after each one.
     */
    static boolean noExternalStorage;

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        // The copy constructor captures action, component and extras as they are at the moment of
        // the call.
        return super.startService(new Intent(service));
    }

    @Implementation
    @Override
    protected File getExternalFilesDir(String type) {
        return noExternalStorage ? null : super.getExternalFilesDir(type);
    }
}
