/*
 * Callback that receives the id of the category the user picks.
 */
package com.dradalin.app.core.listeners;

public interface CategorySelectListener {
    void onCategorySelected(int categoryId);
}
