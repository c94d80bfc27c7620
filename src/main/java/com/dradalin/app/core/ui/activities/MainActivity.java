/*
 * Hosts the category list and a category's lesson list in one of two layouts, chosen by the
 * is_side_menu resource. In one they sit side by side; in the other a single container swaps
 * between them and shows an up button. Category, lesson, download and permission callbacks from
 * the fragments arrive here. Download and permission actions go to the static lessonsFragment.
 * Lesson clicks are checked against the download dir, the purchase and the download state before a
 * lesson plays, a dialog opens or PaidActivity starts. The category, and whether one was picked,
 * survive recreation. An intent flagged fromService replays a category pick and a lesson click
 * after setup.
 */
package com.dradalin.app.core.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalin.app.core.R;
import com.dradalin.app.core.helpers.DialogLauncher;
import com.dradalin.app.core.helpers.PurchaseManager;
import com.dradalin.app.core.listeners.CategorySelectListener;
import com.dradalin.app.core.listeners.LessonDownloadListener;
import com.dradalin.app.core.listeners.LessonListener;
import com.dradalin.app.core.listeners.PermissionListener;
import com.dradalin.app.core.ui.fragments.CategoriesFragment;
import com.dradalin.app.core.ui.fragments.LessonsFragment;
import com.dradalin.app.core.util.AppUtils;

public class MainActivity extends BaseFragmentActivity implements CategorySelectListener, LessonDownloadListener, LessonListener, PermissionListener {

    /**
     * This field is static, so it outlives this activity and points at the last lesson list
     * created by any instance. It is null until the first one is made. onDownloadLesson,
     * onLessonClick, onStopDownload and onRequestPermissionsResult all dereference it.
     */
    static LessonsFragment lessonsFragment;
    Toolbar toolbar;
    private LinearLayout sideContainer;
    private LinearLayout contentContainer;
    private TextView toolbarTitle;
    private ImageView infoButton;

    private final String tag = getClass().getSimpleName();

    /**
     * Read from resources in onCreate. When true, the categories sit in sideContainer next to the
     * lessons.
     */
    private boolean isSideMenu;
    /**
     * One-based. CategoriesFragment is built with category - 1, so category 3 passes 2.
     */
    private int category = 1;
    /**
     * In single-pane mode this tells onCreate, after recreation, whether the lessons or the
     * categories were on screen.
     */
    private boolean categoryWasPressed = false;
    private BroadcastReceiver noMemoryReceiver;

    private void enableHomeButton()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void disableHomeButton()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }


    public void setToolbarTitle(String title)
    {
        toolbarTitle.setText(title);
    }


    @Override
    public void onDownloadLesson(int position)
    {
        lessonsFragment.performActionAt(position);
    }



    @Override
    public void onLessonClick(int position)
    {
        // The order of checks matters. A missing download dir blocks everything. The first lesson
        // of a category needs no purchase. Any other lesson goes to PaidActivity until the
        // category is purchased. Once allowed, a downloaded lesson plays; otherwise the stop or
        // start download dialog is chosen by isDownloading.
        int mp3Id = AppUtils.getLessonId(this, category, position);
        Log.d(tag, "onLessonClick mp3Id=" + mp3Id);
        if (AppUtils.getDownloadDir(this) == null) {
            DialogLauncher.showAccessDenied(this);
        } else if (AppUtils.isFirstLesson(this, category, mp3Id))
        {
            if (AppUtils.isLessonDownloaded(this, mp3Id))
                LessonLessonsActivity.start(this, category, position);
            else if (lessonsFragment.isDownloading(mp3Id))
                DialogLauncher.showStopDownload(this, position);
            else
                DialogLauncher.showStartDownload(this, position);
        } else if (!PurchaseManager.isPurchased(this, category))
            PaidActivity.start(this, category, AppUtils.getLessonsCount(this, category));
        else if (AppUtils.isLessonDownloaded(this, mp3Id))
            LessonLessonsActivity.start(this, category, position);
        else if (lessonsFragment.isDownloading(mp3Id)) {
            DialogLauncher.showStopDownload(this, position);
        } else {
            DialogLauncher.showStartDownload(this, position);
        }
    }

    @Override
    public void onCategorySelected(int category)
    {
        // The category is stored before showLessons, so later onLessonClick calls use the new one.
        // For category 2 the title reads "<category_name> 2".
        this.category = category;
        setToolbarTitle(getString(R.string.category_name) + " " + this.category);
        Log.d(tag, "category click, position=" + category);
        categoryWasPressed = true;
        showLessons(category);
    }

    @Override
    public void onStopDownload(int position)
    {
        lessonsFragment.cancelHelperAt(position);
    }


    void showLessons(int category)
    {
        // The static field is set before the transaction, so download and click callbacks reach
        // the new list at once.
        lessonsFragment = LessonsFragment.newInstance(category);
        // In the side-by-side layout the list is replaced in place with no back stack. In single
        // pane a back stack entry named "" is recorded and the up button is shown.
        if (isSideMenu) {
            replaceFragment(contentContainer.getId(), lessonsFragment);
        } else {
            replaceFragmentWithBackStack(contentContainer.getId(), lessonsFragment, "");
            enableHomeButton();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Single pane skips the default back handling. From the lessons list it rebuilds the
        // categories with the current category selected, clears the flag, restores the language
        // title and hides the up button. From anything else it finishes.
        if (!isSideMenu)
        {
            Log.d(tag, "!IsSideMenu");
            Fragment fragment = getSupportFragmentManager().findFragmentById(contentContainer.getId());
            if (fragment != null && fragment instanceof LessonsFragment)
            {
                Log.d(tag, "fragment != null && fragment instanceof LessonsFragment");
                categoryWasPressed = false;
                setToolbarTitle(getString(R.string.lang_name));
                disableHomeButton();
                // replaceFragment adds no back stack entry here.
                fragment = CategoriesFragment.newInstance(category - 1);
                replaceFragment(contentContainer.getId(), fragment);
                return;
            }
            Log.d(tag, "not (fragment != null && fragment instanceof LessonsFragment)");
            finish();
            return;
        }
        Log.d(tag, "IsSideMenu");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d("navLog", "MainActivity onCreate()");

        setContentView(R.layout.activity_main);

        boolean fromService = this.getIntent().getBooleanExtra("fromService", false);
        if (fromService)
        {
            Log.d(tag, "fromService, category = " + this.getIntent().getIntExtra("category", 1));
            category = this.getIntent().getIntExtra("category", 1);
            Log.d(tag, "fromService, position = " + this.getIntent().getIntExtra("position", 1));

            // The local fromService still drives the replay at the end of onCreate after the flag
            // is removed from the intent.
            this.getIntent().removeExtra("fromService");
        }

        // Read on each creation, so a recreation can switch between the two layouts.
        isSideMenu = getResources().getBoolean(R.bool.is_side_menu);

        toolbar = findViewById(R.id.toolbar);
        sideContainer = findViewById(R.id.side_container);
        contentContainer = findViewById(R.id.container);
        toolbarTitle = findViewById(R.id.toolbar_title);
        infoButton = findViewById(R.id.info_btn);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, InfoActivity.class));
            }
        });

        CategoriesFragment categoryFragment;

        // On first creation, the side-by-side layout adds both lists, with the lessons of the
        // current category. Single pane adds only the categories and hides the side container.
        if (savedInstanceState == null) {
            if (isSideMenu) {
                categoryFragment = CategoriesFragment.newInstance(category - 1);
                addFragment(sideContainer.getId(), categoryFragment);

                lessonsFragment = LessonsFragment.newInstance(category);
                addFragment(contentContainer.getId(), lessonsFragment);
            } else {
                categoryFragment = CategoriesFragment.newInstance(category - 1);
                addFragment(contentContainer.getId(), categoryFragment);
                sideContainer.setVisibility(View.GONE);
            }
        } else {
            // On recreation the saved values are restored, and fresh fragments replace whatever
            // the fragment manager brought back. This also points the static lessonsFragment at
            // the new instance.
            category = savedInstanceState.getInt("category");
            categoryWasPressed = savedInstanceState.getBoolean("category_was_pressed");

            if (getResources().getBoolean(R.bool.is_side_menu))
            {
                lessonsFragment = LessonsFragment.newInstance(category);
                replaceFragment(sideContainer.getId(), CategoriesFragment.newInstance(category - 1));
                replaceFragment(contentContainer.getId(), lessonsFragment);
            } else {
                // Lessons come back only if a category had been picked. For example, recreating
                // while category 2's lessons are shown rebuilds them with the up button.
                if (categoryWasPressed) {
                    Log.d(tag, "mCategoryWasPressed = false");
                    lessonsFragment = LessonsFragment.newInstance(category);
                    replaceFragment(contentContainer.getId(), lessonsFragment);
                    enableHomeButton();
                } else {
                    Log.d(tag, "mCategoryWasPressed = true");
                    categoryFragment = CategoriesFragment.newInstance(category - 1);
                    replaceFragment(contentContainer.getId(), categoryFragment);
                }

                sideContainer.setVisibility(View.GONE);
            }
        }

        Log.d(tag, "isSideMenu " + getResources().getBoolean(R.bool.is_side_menu));

        // Paired with PurchaseManager.dispose in onDestroy.
        PurchaseManager.setupPurchases(this, null);

        // Whenever an "action_no_memory" broadcast arrives, the insufficient-storage dialog is
        // shown, until onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter("action_no_memory");
        registerReceiver(noMemoryReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                DialogLauncher.showInsufficientStorage(MainActivity.this);
            }
        }, filter);

        // The replay runs after all fragments are attached. onCategorySelected comes first so
        // lessonsFragment and category are set before onLessonClick uses them.
        if (fromService) {

            onCategorySelected(category);
            onLessonClick(this.getIntent().getIntExtra("position", 1));

        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        PurchaseManager.dispose();
        // onCreate has no early return, so the receiver is always registered by the time this
        // runs.
        unregisterReceiver(noMemoryReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(tag, "onPermissionsResult");
        // Only request code 1 is handled, and only its first result is checked. A denial or empty
        // results do nothing; a grant calls performAction without a position.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    lessonsFragment.performAction();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.d(tag, "onSaveInstanceState, category = " + category);
        // These keys match the ones onCreate reads when savedInstanceState is present.
        outState.putInt("category", category);
        outState.putBoolean("category_was_pressed", categoryWasPressed);
    }
}
