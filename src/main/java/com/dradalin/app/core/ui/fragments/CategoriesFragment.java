/*
 * Shows the category list in a vertical RecyclerView, highlights a chosen position and forwards
 * taps to the host activity. The position passed to newInstance goes into the arguments, is read
 * back in onCreate and is applied to the adapter whenever onCreateView builds the list. When the
 * adapter reports a selection, the position is stored here and relayed to the listener, which
 * onAttach takes from the activity.
 */
package com.dradalin.app.core.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradalin.app.core.App;
import com.dradalin.app.core.R;
import com.dradalin.app.core.adapters.CategoriesAdapter;
import com.dradalin.app.core.listeners.CategorySelectListener;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment implements CategorySelectListener {

	private final String tag = getClass().getSimpleName();
	/**
	 * Stays -1 when the fragment has no arguments, and is then what the adapter is told to
	 * highlight.
	 */
	int selectedPosition = -1;
	CategoriesAdapter adapter;
	CategorySelectListener listener;
	RecyclerView recyclerView;

	private void setupRecyclerView() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		ArrayList<String> categories = App.getInstance().getCategories();
		ArrayList<String> categoriesDesc = App.getInstance().getCategoryDescriptions();
		adapter = new CategoriesAdapter(categories, categoriesDesc, this, getActivity());
		recyclerView.setAdapter(adapter);
		// Applied after the adapter exists, so a rebuilt view highlights the last stored position,
		// from the arguments or from a later tap.
		adapter.selectCategory(selectedPosition);
	}

	public static CategoriesFragment newInstance(int selectedPos) {
		CategoriesFragment fragment = new CategoriesFragment();
		Bundle args = new Bundle();
		args.putInt("extra_position", selectedPos);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_categories_layout, null);
		recyclerView = view.findViewById(R.id.recycler_view);
		setupRecyclerView();
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// If the activity does not implement the interface, the exception is printed and
			// listener stays null, so selections are kept here but not forwarded.
			listener = (CategorySelectListener) context;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			selectedPosition = getArguments().getInt("extra_position");
		}
	}

	@Override
	public void onCategorySelected(int categoryId) {
		// Stored so that the next setupRecyclerView call highlights this choice.
		selectedPosition = categoryId;
		if (listener != null) {
			listener.onCategorySelected(categoryId);
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
}
