package com.dradalin.app.core.ui.activities;

import android.support.v4.b.n;
import android.support.v7.a.d_2;

/**
 * Each helper does nothing while the activity is finishing, so fragment requests made after
 * finish() are dropped without notice.
 */
public class BaseFragmentActivity extends d_2 {

    public void addFragment(int containerViewId, n fragment) {
        if (!isFinishing()) {
            f().a().a(containerViewId, fragment).b();
        }
    }

    /**
     * state names the back stack entry.
     */
    public void replaceFragmentWithBackStack(int containerViewId, n fragment, String state) {
        if (!isFinishing()) {
            f().a().b(containerViewId, fragment).a(state).b();
        }
    }

    public void replaceFragment(int containerViewId, n fragment) {
        if (!isFinishing()) {
            f().a().b(containerViewId, fragment).b();
        }
    }
}
