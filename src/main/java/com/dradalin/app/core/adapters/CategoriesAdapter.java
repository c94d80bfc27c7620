/*
 * Shows a list of categories, each row pairing a name with the description at the same index, and
 * reports taps to a CategorySelectListener. onCreateViewHolder inflates a row and bindCategory
 * fills it, adding each bound position to a selection map with the value false. A tap sends the
 * listener the 1-based number of the row, marks that row alone as selected and redraws the list.
 * selectCategory marks a row from outside. The selected state is drawn on rows only when
 * AppUtils.isLargeLandscape is true.
 */
package com.dradalin.app.core.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalin.app.core.R;
import com.dradalin.app.core.listeners.CategorySelectListener;
import com.dradalin.app.core.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CategoriesAdapter extends RecyclerView.Adapter {

    private final String TAG = getClass().getSimpleName();

    CategorySelectListener listener;

    private ArrayList<String> categoryNames;
    /**
     * Read with the same index as categoryNames, so it needs at least as many entries; the row
     * count comes only from categoryNames.
     */
    private ArrayList<String> categoryDescs;
    /**
     * Selection state keyed by row position. Entries are added as rows bind, so a position with no
     * entry counts as not selected.
     */
    private Map<Integer, Boolean> selectedItems = new HashMap<>();

    private Context context;

    public CategoriesAdapter(ArrayList<String> categoryNames, ArrayList<String> categoryDescs,
                             CategorySelectListener listener, Context context) {
        Log.d("navLog", "CategoriesAdapter onCreate()");
        this.categoryNames = categoryNames;
        this.categoryDescs = categoryDescs;
        this.context = context;
        try {
            this.listener = listener;
        }
        catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return categoryNames.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }

    public void bindCategory(final CategoryViewHolder holder, final int position){
        holder.categoryName.setText(categoryNames.get(position));
        holder.categoryDesc.setText(categoryDescs.get(position));
        // The tag holds the position, which the next step reads back as the map key.
        holder.categoryLayout.setTag(position);

        // Seeds an unseen position with false, so the setSelected call below never unboxes a null.
        if (selectedItems.get(position) == null){
            selectedItems.put((Integer)holder.categoryLayout.getTag(), false);
        }

        // On other screens the selection is still kept in the map but is never shown.
        if (AppUtils.isLargeLandscape(context)) {
            holder.categoryLayout.setSelected(selectedItems.get(position));
        }

        holder.categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // Reports the position plus one, so the first row (position 0) is sent as 1.
                    listener.onCategorySelected(position + 1);

                    // Clears every stored selection before marking the tapped row; positions never
                    // bound have no entry and stay unselected.
                    for(Map.Entry<Integer, Boolean> entry : selectedItems.entrySet() ) {
                        selectedItems.put(entry.getKey(), false);
                    }

                    selectedItems.put(position, true);
                    // Rebinds all rows so the row that was highlighted before loses its highlight.
                    notifyDataSetChanged();
                }
            }
        });
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType){
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_categories_item, parent, false);
        return new CategoryViewHolder(view);
    }

    /**
     * Sets this position to true; other entries keep their values.
     */
    public void selectCategory(int position) {
        selectedItems.put(position, true);
        notifyDataSetChanged();
    }

    /**
     * Holds the name, description and clickable container views of one row.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView categoryName;
        TextView categoryDesc;
        LinearLayout categoryLayout;

        CategoryViewHolder(View view) {
            super(view);
            categoryName = view.findViewById(R.id.category_name);
            categoryDesc = view.findViewById(R.id.category_desc);
            categoryLayout = view.findViewById(R.id.layout_categories);
        }

    }

}
