/*
 * Lists the lessons of one category in a LessonsFragment and opens LessonLessonsActivity with the
 * category and the clicked position. On a large landscape screen it finishes at once without
 * showing anything.
 */
package com.dradalin.app.core.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dradalin.app.core.R;
import com.dradalin.app.core.listeners.LessonListener;
import com.dradalin.app.core.ui.fragments.LessonsFragment;
import com.dradalin.app.core.util.AppUtils;

public class LessonsActivity extends AppCompatActivity implements LessonListener
{
    Toolbar toolbar;
    TextView toolbarTitle;
    int category;
    LessonsFragment lessonsFragment;
    private final String tag = getClass().getSimpleName();

    private void setupToolbar()
    {
        setSupportActionBar(toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The category number is shown as stored, so category 2 gives "<category_name> 2".
        toolbarTitle.setText(getString(R.string.category_name) + " " + category);
    }


    @Override
    public void onLessonClick(int position)
    {
        Log.d(tag, "onLessonClick");

        // Builds the same extras, under the same keys, that LessonLessonsActivity.start would.
        Intent intent = new Intent(this, LessonLessonsActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("category", category);
        Log.d(tag, "position = "+position);
        Log.d(tag, "category = "+category);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d("navLog", "LessonsActivity onCreate()");
        // Returns before setContentView, so the finished activity gets no views or fragments.
        if(AppUtils.isLargeLandscape(this))
        {
            finish();
            return;
        }
        setContentView(R.layout.activity_lessons);

        category = this.getIntent().getIntExtra("category", 1);

        // Only the first creation adds the fragment. After recreation the fragment manager
        // restores it, and lessonsFragment stays null.
        if(savedInstanceState == null)
        {
            lessonsFragment = LessonsFragment.newInstance(category);
            getSupportFragmentManager().beginTransaction().add(R.id.lessons, lessonsFragment).commitAllowingStateLoss();
        }
        // setupToolbar needs these views bound and category already read, so it runs last.
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.lessons_toolbar_title);
        setupToolbar();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(tag, "LessonsActivity onResume");
    }
}
