/*
 * Lists the lessons of one category, taken from the arguments, and lets the host activity drive
 * individual rows. onCreateView builds a LessonsAdapter from the App's lesson list for that
 * category. onStart asks PurchaseManager to load purchases and refreshes the adapter when they
 * arrive, and onResume refreshes it again. Adapter clicks are relayed to the activity captured in
 * onAttach. performAction, performActionAt and cancelHelperAt click a row's button in code on the
 * activity's behalf. The adapter is released in onDestroyView, so these helpers are meant for the
 * time between onCreateView and onDestroyView.
 */
package com.dradalin.app.core.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradalin.app.core.App;
import com.dradalin.app.core.R;
import com.dradalin.app.core.adapters.LessonsAdapter;
import com.dradalin.app.core.helpers.PurchaseManager;
import com.dradalin.app.core.listeners.LessonListener;
import com.dradalin.app.core.listeners.PurchasesLoadedListener;

import java.util.ArrayList;

public class LessonsFragment extends Fragment implements LessonListener {

	private final String tag = getClass().getSimpleName();
	/**
	 * Stays 0 when the fragment was created without arguments.
	 */
	private int category;
	LessonListener listener;
	LessonsAdapter adapter;
	RecyclerView recyclerView;

	private void loadLessons() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		ArrayList<String> lessons = App.getInstance().getLessons(category);
		adapter = new LessonsAdapter(lessons, category, this, getActivity());
		recyclerView.setAdapter(adapter);
	}

	public static LessonsFragment newInstance(int category) {
		LessonsFragment fragment = new LessonsFragment();
		Bundle args = new Bundle();
		args.putInt("category", category);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lessons_layout, null);
		recyclerView = view.findViewById(R.id.lessons_recycler_view);
		loadLessons();
		return view;
	}

	public void performAction() {
		try {
			// Clicks the action button of the row the adapter marks as pending. If that row has no
			// view holder because it is not laid out, findViewHolderForAdapterPosition returns
			// null, and the resulting exception is caught and printed, so nothing happens.
			recyclerView.findViewHolderForAdapterPosition(adapter.getPendingPosition()).itemView.findViewById(R.id.btn_action).performClick();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host that does not implement LessonListener leaves listener null, so lesson clicks
			// are dropped in onLessonClick.
			listener = (LessonListener) context;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("navLog", "LessonsFragment onCreate()");
		if (getArguments() != null) {
			category = getArguments().getInt("category");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		PurchaseManager.setupPurchases(getActivity(), new PurchasesLoadedListener() {
			@Override
			public void onPurchasesLoaded(boolean success) {
				Log.d(tag, "onPurchasesLoaded, success=" + success);
				// Refreshes only after a successful load, and only when an adapter has already
				// been built.
				if (success && adapter != null) {
					adapter.refresh();
				}
			}
		});
	}

	@Override
	public void onLessonClick(int position) {
		if (listener != null) {
			listener.onLessonClick(position);
		}
	}

	public void performActionAt(int position) {
		try {
			// Same handling as performAction: when the row at position has no bound view, the
			// exception is printed and no click happens.
			recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_action).performClick();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isDownloading(int mp3Id) {
		// Delegates to the adapter, so it needs onCreateView to have run first.
		return adapter.isDownloading(mp3Id);
	}

	public void cancelHelperAt(int position) {
		try {
			// Clicks the row's cancel control instead of its action button; a missing row is
			// handled the same way.
			recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cancel_helper).performClick();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// By onResume the lifecycle has run onCreateView, so the adapter is set here.
		adapter.refresh();
	}

	@Override
	public void onDestroyView() {
		// Frees the adapter's resources while the view is still attached, before the base class
		// tears it down.
		adapter.release();
		super.onDestroyView();
	}
}
