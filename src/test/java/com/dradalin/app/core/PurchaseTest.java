/*
 * Robolectric tests of what a lesson in the first category opens: PaidActivity while it is locked,
 * and the download dialog once it is bought. Each test gets a fresh AppHost. openFirstCategory
 * builds MainActivity and returns its lessons list, and follow builds the screen named by the next
 * intent MainActivity started. The checks cover the prices, the stored category_1 flag and the
 * intents of the link buttons.
 */
package com.dradalin.app.core;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dradalin.app.core.helpers.PreferenceStore;
import com.dradalin.app.core.helpers.PurchaseManager;
import com.dradalin.app.core.ui.activities.InfoActivity;
import com.dradalin.app.core.ui.activities.MainActivity;
import com.dradalin.app.core.ui.activities.PaidActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Recreated for every test; its app is the Context for preferences, and run is called after
     * clicks and before their results are read.
     */
    private AppHost host;
    /**
     * Set only by openFirstCategory, so every test calls that first.
     */
    private MainActivity activity;

    @Before
    public void start() {
        host = new AppHost();
    }

    private RecyclerView openFirstCategory() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 0 is category 1, whose purchase is stored under category_1.
        AppHost.row((RecyclerView) activity.findViewById(R.id.recycler_view), 0, R.id.layout_categories).performClick();
        host.run();
        return activity.findViewById(R.id.lessons_recycler_view);
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the oldest intent not yet taken; if nothing was started it is null and the next
        // line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void purchaseScreenShowsPricesAndTheUnpaidAnswerKeepsTheLock() {
        // Row 1 is locked, so its click starts PaidActivity rather than a download.
        AppHost.row(openFirstCategory(), 1, R.id.layout_lesson).performClick();
        PaidActivity paid = follow(activity, PaidActivity.class);
        assertEquals("Category 1: all 3 lessons for $1.99", text(paid, R.id.season_price));
        assertEquals("All 3 categories for $4.99", text(paid, R.id.all_season_price));

        // Both buy buttons are pressed, yet category 1 stays unbought, because the purchase flow
        // answers with a failure.
        paid.findViewById(R.id.season_price).performClick();
        paid.findViewById(R.id.all_season_price).performClick();
        host.run();
        assertFalse(PurchaseManager.isPurchased(host.app, 1));
        assertFalse(new PreferenceStore(host.app, host.app.getString(R.string.app_name)).getBoolean("category_1"));
    }

    @Test
    public void storedPurchaseUnlocksTheCategory() {
        // Written before onCreate runs again, so what the app loads at start already sees category
        // 1 as bought.
        new PreferenceStore(host.app, host.app.getString(R.string.app_name)).setBoolean("category_1", true);
        host.app.onCreate();
        RecyclerView lessons = openFirstCategory();
        assertEquals(View.VISIBLE, AppHost.row(lessons, 1, R.id.btn_action).getVisibility());
        assertEquals(View.GONE, AppHost.row(lessons, 1, R.id.arrow).getVisibility());
        AppHost.row(lessons, 1, R.id.layout_lesson).performClick();
        host.run();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("StartDownloadDialog"));
    }

    private void assertLinks(Activity screen) {
        // Each intent is read right after its click, so it matches its button; the last check
        // covers only the data.
        screen.findViewById(R.id.btn_rate).performClick();
        Intent rate = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.dradalin.app.core", rate.getDataString());
        screen.findViewById(R.id.btn_contact_developer).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:developer@dradalin.com", mail.getDataString());
        screen.findViewById(R.id.btn_more_apps).performClick();
        Intent more = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://search?q=pub:Dradalin", more.getDataString());
    }

    @Test
    public void infoAndPurchaseScreensStartTheirLinks() {
        AppHost.row(openFirstCategory(), 2, R.id.layout_lesson).performClick();
        assertLinks(follow(activity, PaidActivity.class));
        // The first follow took the PaidActivity intent, so this follow sees the one from the info
        // button.
        activity.findViewById(R.id.info_btn).performClick();
        assertLinks(follow(activity, InfoActivity.class));
    }
}
