/*
 * Plays one lesson in a single fragment container, picked by category and position from the launch
 * intent or from saved state. showLesson maps that pair to an mp3 id and swaps in a new
 * ShowLessonFragment only when the id changes. onBackPressed tells the current fragment to release
 * its service before leaving. A launch flagged fromService is handed on to MainActivity instead.
 */
package com.dradalin.app.core.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradalin.app.core.R;
import com.dradalin.app.core.listeners.LessonListener;
import com.dradalin.app.core.ui.fragments.ShowLessonFragment;
import com.dradalin.app.core.util.AppUtils;

public class LessonLessonsActivity extends AppCompatActivity implements LessonListener
{
    Toolbar toolbar;
    TextView toolbarTitle;
    FrameLayout lessonContainer;
    private final String tag = getClass().getSimpleName();
    /**
     * Shown plus one in the title, so position 0 reads "<lesson_name> 1".
     */
    int position = 1;

    int category = 1;
    ShowLessonFragment lessonFragment;

    /**
     * These extra keys match the ones onCreate reads.
     */
    public static void start(Activity activity, int category, int position)
    {
        Intent intent = new Intent(activity, LessonLessonsActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("category", category);
        activity.startActivity(intent);
    }


    @Override
    public void onLessonClick(int position)
    {
        // The position is stored first so that showLesson and a later onSaveInstanceState both use
        // it. The toolbar title is not updated here.
        this.position = position;
        showLesson();
    }

    void showLesson()
    {
        int mp3Id = AppUtils.getLessonId(this, category, position);
        // If the same lesson is picked again, the shown fragment is kept and not rebuilt. A
        // missing fragment or a different id builds a new one.
        if(lessonFragment == null || lessonFragment.getMp3Id() != mp3Id)
        {
            lessonFragment = ShowLessonFragment.newInstance(mp3Id, category, position);
            // commitAllowingStateLoss lets the swap go through even when a click arrives after the
            // state is saved, where commit would throw.
            getSupportFragmentManager().beginTransaction().replace(R.id.show_lesson_container, lessonFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed()
    {
        // onCreate calls showLesson unless it finishes at once, so lessonFragment is set before back
        // can be pressed.
        lessonFragment.releaseService();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d("navLog", "LessonLessonsActivity onCreate()");

        // Launches coming from the service are redirected to MainActivity
        boolean fromService = this.getIntent().getBooleanExtra("fromService", false);
        if(fromService)
        {
            finish();
            // The same intent is reused with only its class changed, so MainActivity receives the
            // category and position extras along with fromService.
            startActivity(getIntent().setClass(this, MainActivity.class));
            return;
        }


        setContentView(R.layout.activity_lesson_lessons);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The up arrow goes through onBackPressed, so releaseService runs on this path too.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        lessonContainer = findViewById(R.id.show_lesson_container);
        position = this.getIntent().getIntExtra("position", 1);
        category = this.getIntent().getIntExtra("category", 1);
        // Saved values override the launch extras, which keeps a lesson picked through
        // onLessonClick after recreation.
        if(savedInstanceState != null)
        {
            position = savedInstanceState.getInt("position");
            category = savedInstanceState.getInt("category");
        }
        toolbarTitle = findViewById(R.id.lessons_toolbar_title);
        toolbarTitle.setText(getString(R.string.lesson_name) + " " + (position + 1));

        showLesson();
        Log.d(tag, "mPosition = "+position);
        Log.d(tag, "mCategory = "+category);

    }

    /**
     * Only logs. getIntent still returns the launch intent, and the new extras are not applied.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.d(tag, "on New intent()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.d(tag, "onSaveInstanceState, position = "+position);
        outState.putInt("position", position);
        outState.putInt("category", category);
    }
}
