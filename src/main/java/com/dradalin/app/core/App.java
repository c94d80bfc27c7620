/*
 * Keeps the running application reachable through static accessors and reads category, lesson and
 * lesson-text strings by building resource names at runtime. onCreate stores the instance before
 * purchase setup, so getInstance and getContext only work after it has run, and purchasedItems is
 * one static map shared by all callers. Category lists count from 1 up to the categories_count
 * integer, while lesson lists take their count and each position's lesson id from AppUtils and
 * then look up lesson_<id>.
 */
package com.dradalin.app.core;

import android.app.Application;
import android.content.Context;

import com.dradalin.app.core.helpers.PurchaseManager;
import com.dradalin.app.core.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The application. Categories and lessons are read from string resources named per category
 * (category_<n>, category_description_<n>) and per lesson id (lesson_<id>, lesson_text_<id>).
 */
public class App extends Application {

    /**
     * Null until onCreate runs, so a getContext call made earlier throws a NullPointerException.
     */
    private static App instance;

    /**
     * Purchase state per sku, filled by PurchaseManager.
     */
    public static Map<String, Boolean> purchasedItems = new HashMap<>();

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initPurchases, so the static accessors already work while purchase setup
        // runs.
        instance = this;
        PurchaseManager.initPurchases(this);
    }

    private String getNamedString(String name) {
        // getIdentifier returns 0 when no string resource has that name, and that case becomes
        // null here instead of the exception getString(0) would throw.
        int id = getResources().getIdentifier(name, "string", getPackageName());
        return id == 0 ? null : getResources().getString(id);
    }

    private ArrayList<String> getCategoryStrings(String prefix) {
        ArrayList<String> values = new ArrayList<>();
        // Names run from 1 to count inclusive, so a count of 3 with prefix category_ reads
        // category_1, category_2 and category_3. A missing name adds a null entry rather than
        // being skipped, so the list length always equals the count.
        int count = getResources().getInteger(R.integer.categories_count);
        for (int i = 1; i <= count; i++) {
            values.add(getNamedString(prefix + i));
        }
        return values;
    }

    public ArrayList<String> getCategories() {
        return getCategoryStrings("category_");
    }

    public ArrayList<String> getCategoryDescriptions() {
        return getCategoryStrings("category_description_");
    }

    public ArrayList<String> getLessons(int category) {
        ArrayList<String> lessons = new ArrayList<>();
        // Positions start at 0 and each one is mapped to an id through AppUtils.getLessonId, so
        // the list order follows the positions while the resource names follow the ids.
        int count = AppUtils.getLessonsCount(this, category);
        for (int i = 0; i < count; i++) {
            lessons.add(getNamedString("lesson_" + AppUtils.getLessonId(this, category, i)));
        }
        return lessons;
    }

    /**
     * The lesson's HTML text, or null when it has none.
     */
    public String getLessonText(int lessonId) {
        return getNamedString("lesson_text_" + lessonId);
    }

    /**
     * The name, without ".pdf", of the lesson's PDF in the assets.
     */
    public String getPdfId(String lessonId) {
        // Only prefixes the id and never checks that the asset exists.
        return "lesson_" + lessonId;
    }
}
