/*
 * Shows the info screen and makes three text views act as buttons. Each button passes this
 * activity to an AppLinks helper that rates the app, contacts the developer or lists more apps.
 */
package com.dradalin.app.core.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dradalin.app.core.R;
import com.dradalin.app.core.util.AppLinks;

public class InfoActivity extends AppCompatActivity
{
    TextView rateButton;
    TextView contactDeveloperButton;
    TextView moreAppsButton;

    /**
     * Must run after onCreate has bound the three views, because setOnClickListener on a null
     * field would throw.
     */
    private void setClickListeners()
    {
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLinks.rateApp(InfoActivity.this);
            }
        });
        contactDeveloperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLinks.contactDeveloper(InfoActivity.this);
            }
        });
        moreAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLinks.moreApps(InfoActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // Each id must exist in activity_info, since the views are used without a null check.
        rateButton = findViewById(R.id.btn_rate);
        contactDeveloperButton = findViewById(R.id.btn_contact_developer);
        moreAppsButton = findViewById(R.id.btn_more_apps);
        setClickListeners();
    }
}
