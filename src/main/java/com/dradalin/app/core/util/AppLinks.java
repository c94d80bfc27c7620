/*
 * Static helpers that each start an activity from an implicit intent: a market details page for
 * this package, a mailto to the developer_email resource, and a market publisher search using the
 * developer_name resource.
 */
package com.dradalin.app.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dradalin.app.core.R;

/**
 * Opens the app's store page, an e-mail to the developer and the developer's other apps.
 */
public class AppLinks {

    public static void rateApp(Activity activity) {
        view(activity, "market://details?id=" + activity.getPackageName());
    }

    public static void contactDeveloper(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + activity.getString(R.string.developer_email))));
    }

    public static void moreApps(Activity activity) {
        view(activity, "market://search?q=pub:" + activity.getString(R.string.developer_name));
    }

    /**
     * Shared by rateApp and moreApps, and hands the market URI to whichever app handles that
     * scheme.
     */
    private static void view(Activity activity, String uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
