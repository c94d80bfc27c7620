package com.dradalin.app.core;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Records a copy of each started service intent, as Android parcels it at the call, so that a
 * caller changing the intent afterwards doesn't change what was sent.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ParcelingContextShadow extends ShadowContextImpl {
    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        return super.startService(new Intent(service));
    }
}
