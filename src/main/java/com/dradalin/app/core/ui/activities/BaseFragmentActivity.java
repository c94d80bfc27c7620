/*
 * Adds or replaces a fragment in a container through the support fragment manager, and skips the
 * transaction once the activity is finishing. Each helper calls commit(), which throws if it runs
 * after the state has been saved.
 */
package com.dradalin.app.core.ui.activities;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

public class BaseFragmentActivity extends AppCompatActivity {

    public void addFragment(int containerViewId, Fragment fragment) {
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().add(containerViewId, fragment).commit();
        }
    }

    /**
     * The back stack entry is named by state, so popping that entry brings back the fragment that
     * was replaced.
     */
    public void replaceFragmentWithBackStack(int containerViewId, Fragment fragment, String state) {
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().replace(containerViewId, fragment).addToBackStack(state).commit();
        }
    }

    public void replaceFragment(int containerViewId, Fragment fragment) {
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().replace(containerViewId, fragment).commit();
        }
    }
}
