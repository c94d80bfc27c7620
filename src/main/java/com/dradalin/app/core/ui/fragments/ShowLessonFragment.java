/*
 * Plays one lesson's MP3 through PlayService while showing the lesson's text, either a PDF from
 * assets or HTML in a WebView, chosen by a resource value. onCreate takes the lesson id from the
 * arguments. onCreateView finds the views, then setupContent loads the document, wires play/pause,
 * 15-second skips, the position and volume bars, binds to the service and, if the shared isPlaying
 * flag is set, starts playback. Commands reach the service as startService intents with an
 * "action" extra, while the binding supplies position and duration to progressUpdater, which
 * redraws the bar and the times each second. onDestroy removes the volume observer and stops the
 * updater; releaseService pauses, unbinds and removes the notification.
 */
package com.dradalin.app.core.ui.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradalin.app.core.App;
import com.dradalin.app.core.R;
import com.dradalin.app.core.services.PlayService;
import com.dradalin.app.core.util.AppUtils;
import com.dradalin.app.core.util.PdfPagerAdapter;
import com.github.barteksc.pdfviewer.PDFView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ShowLessonFragment extends Fragment {

	private final String tag = getClass().getSimpleName();
	/**
	 * Static, so it is shared by every instance and outlives the fragment: a lesson opened after a
	 * pause does not start by itself, and releaseService sets it back to true so the next lesson
	 * plays on opening.
	 */
	private static boolean isPlaying = true;
	String lessonId, mp3Uri;
	boolean isSideMenu;
	PDFView pdfView;
	WebView webView;
	PdfPagerAdapter pager;
	ImageView playPauseButton, nextButton, backButton, logoView;
	SeekBar volumeBar, positionBar;
	TextView timePast, timeLeft;

	/**
	 * playService stays null until onServiceConnected, so each use of it checks for null first.
	 */
	boolean isServiceBound = false;
	PlayService playService;
	ServiceConnection serviceConnection;
	ContentObserver volumeObserver;
	private Handler handler = new Handler();
	Calendar calendar = Calendar.getInstance();
	SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
	StringBuilder timeBuilder = new StringBuilder();

	private void pausePlayback() {
		isPlaying = false;
		// The button shows paused even when the fragment is detached and no intent can be sent.
		playPauseButton.setSelected(isPlaying);
		if (getActivity() != null) {
			Intent pauseIntent = new Intent(getActivity(), PlayService.class);
			pauseIntent.putExtra("action", "pause");
			pauseIntent.putExtra("category", getCategory());
			pauseIntent.putExtra("position", getPosition());
			getActivity().startService(pauseIntent);

			if (playService != null) {
				playService.setPlaying(false);
			}
		}
	}

	private void startPlayback() {
		Intent startIntent = new Intent(getActivity(), PlayService.class);

		// If the bar sits at its end after a finished track, it goes back to 0 before the play
		// command is sent.
		if (positionBar.getProgress() == positionBar.getMax()) {
			positionBar.setProgress(0);
		}

		isPlaying = true;
		playPauseButton.setSelected(isPlaying);

		startIntent.putExtra("action", "play");
		startIntent.putExtra("mp3_uri", mp3Uri);
		startIntent.putExtra("category", getCategory());
		startIntent.putExtra("position", getPosition());
		getActivity().startService(startIntent);
		// Once posted, progressUpdater keeps rescheduling itself every second until onDestroy; a
		// pending one is removed first so that only one runs.
		handler.removeCallbacks(progressUpdater);
		handler.post(progressUpdater);
		// While the binding is still pending, onServiceConnected sets the playing flag instead.
		if (playService != null) {
			Log.d(tag, "setPauseButton");
			playService.setPlaying(true);
		}
	}

	private int getCategory() {
		// Falls back to 1 when the arguments have no category.
		return getArguments().getInt("category", 1);
	}

	// Refreshes the playback display every second and pauses once the track has ended
	Runnable progressUpdater = new Runnable() {
		// Kept as fields of the runnable, but both are read fresh from the service on each tick.
		int duration;
		int currentPos;

		@Override
		public void run() {
			if (playService != null) {
				duration = playService.getDurationSeconds();
				currentPos = playService.getPositionSeconds();

				updateTimeDisplay();

				// A duration of 0 means nothing is loaded yet, so 0 == 0 is ignored; with a 180 s
				// track, the tick that reads position 180 pauses playback and clears isPlaying.
				if (currentPos == duration && duration != 0) {
					Log.d(tag, "currentPos == duration");
					pausePlayback();
				}
			}
			// Rescheduled whether or not the service is bound, so the updater waits for the
			// binding instead of stopping.
			handler.postDelayed(this, 1000);
		}
	};

	private int getPosition() {
		return getArguments().getInt("position", 0);
	}

	/**
	 * Callers must check that playService is non-null. Example: position 75 and duration 200 give
	 * a bar of 75/200, "01:15" past and "-02:05" left, which is 125 s.
	 */
	private void updateTimeDisplay() {
		int duration = playService.getDurationSeconds();
		int currentPos = playService.getPositionSeconds();

		positionBar.setMax(duration);
		positionBar.setProgress(currentPos);

		calendar.setTimeInMillis(currentPos * 1000);
		timePast.setText(timeFormat.format(calendar.getTime()));
		// The remaining (duration − position) seconds are turned into milliseconds, so the same
		// mm:ss format applies.
		calendar.setTimeInMillis(duration * 1000 - currentPos * 1000);
		timeBuilder.setLength(0);
		timeBuilder.append("-").append(timeFormat.format(calendar.getTime()));
		timeLeft.setText(timeBuilder);

		// The button follows the state the service reports rather than the isPlaying flag.
		playPauseButton.setSelected(playService.isPlaying());
	}

	/**
	 * id becomes lessonId, which names the MP3 file and the document; category and position are
	 * only passed on to the service in play and pause intents.
	 */
	public static ShowLessonFragment newInstance(int id, int category, int position) {
		ShowLessonFragment fragment = new ShowLessonFragment();
		Bundle args = new Bundle();
		args.putInt("mp3Id", id);
		args.putInt("category", category);
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	private void setupContent(View rootView) {
		// The file name is lessonId plus ".mp3", appended directly to the download directory
		// string.
		mp3Uri = AppUtils.getDownloadDir(getActivity()) + lessonId + ".mp3";

		isSideMenu = getResources().getBoolean(R.bool.is_side_menu_pdf);

		// A value of 1 selects the PDF; any other value selects HTML text.
		if (getResources().getInteger(R.integer.document_type) == 1) {
			try {
				pdfView = rootView.findViewById(R.id.pdfView);
				Log.d(tag, "pdfId=" + App.getInstance().getPdfId(lessonId));
				// The asset name comes from the App's mapping from lesson id to PDF id.
				pdfView
						.fromAsset(App.getInstance().getPdfId(lessonId) + ".pdf")
						.enableSwipe(true)
						.swipeHorizontal(false)
						.enableDoubletap(true)
						.defaultPage(0)
						.enableAnnotationRendering(false)
						.load();
				pdfView.setVisibility(View.VISIBLE);

				if (isSideMenu) {
					Log.d(tag, "mIsSideMenu = true");
					// In the side-menu layout the PDF opens at zoom 5, with 5 as the minimum, 7 as
					// the middle step and 9 as the maximum.
					float zoom = 5;
					pdfView.zoomTo(zoom);
					pdfView.setMinZoom(zoom);
					pdfView.setMidZoom(zoom + 2);
					pdfView.setMaxZoom(zoom + 4);
				} else {
					Log.d(tag, "mIsSideMenu = false");
				}
			} catch (Exception e) {
				e.printStackTrace();
				pdfView.setVisibility(View.GONE);
				logoView.setVisibility(View.VISIBLE);
			}

		} else {
			webView.setVisibility(View.VISIBLE);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
					// Returning false makes the WebView load links itself rather than handing them
					// to another app.
					return false;
				}
			});

			// lessonId is the MP3 id as a string, so it parses back to an int.
			String content = App.getInstance().getLessonText(Integer.valueOf(lessonId));
			if (content != null) {
				// The stored text is wrapped in html, body and a size-5 font tag; tablets also get
				// 10px of body padding, and the closing tags are added after it.
				String htmlHead = "<html>";
				if (getResources().getBoolean(R.bool.is_tablet)) {
					htmlHead += " <style>\n   body {\n    padding: 10px;\n   }\n  </style>" + "<body><font size=\"5\">";
				} else {
					htmlHead += "<body><font size=\"5\">";
				}
				content = htmlHead + content;
				content += "</font></body></html>";
				webView.getSettings().setDefaultTextEncodingName("utf-8");
				// With a null base URL and an explicit UTF-8 charset, non-ASCII lesson text
				// renders correctly.
				webView.loadDataWithBaseURL(null, content, "text/html; charset=utf-8", "utf-8", null);
			} else {
				webView.setVisibility(View.GONE);
				logoView.setVisibility(View.VISIBLE);
			}
		}

		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected state means playing; startPlayback, pausePlayback and
				// updateTimeDisplay keep it current.
				if (playPauseButton.isSelected()) {
					pausePlayback();
				} else {
					startPlayback();
				}
				if (playService != null) {
					updateTimeDisplay();
				}
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playService != null) {
					// Skips 15 s forward from the service's current position; the skip back below
					// works the same way in reverse.
					playService.seekToSeconds(playService.getPositionSeconds() + 15);
					updateTimeDisplay();
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playService != null) {
					playService.seekToSeconds(playService.getPositionSeconds() - 15);
					updateTimeDisplay();
				}
			}
		});

		// The bar's range matches the device volume range that AppUtils reports.
		volumeBar.setMax(AppUtils.getMaxVolume(getActivity()));
		volumeBar.setProgress(AppUtils.getVolume(getActivity()));

		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Also runs for changes made in code, including the observer's setProgress, which
				// writes the same volume back.
				AppUtils.setVolume(getActivity(), progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// Keeps the volume bar in sync with system volume changes, until onDestroy
		getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true,
				volumeObserver = new ContentObserver(new Handler()) {
					@Override
					public boolean deliverSelfNotifications() {
						return super.deliverSelfNotifications();
					}

					@Override
					public void onChange(boolean selfChange) {
						super.onChange(selfChange);
						volumeBar.setProgress(AppUtils.getVolume(getActivity()));
					}

					@Override
					public void onChange(boolean selfChange, Uri uri) {
						super.onChange(selfChange, uri);
					}
				});

		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				Log.d(tag, "onServiceConnected");
				// The cast is valid only for the binder that PlayService returns.
				PlayService.PlayBinder myBinder = (PlayService.PlayBinder) binder;
				playService = myBinder.getService();
				isServiceBound = true;
				updateTimeDisplay();
				// Marks the service as playing on every connection, whatever isPlaying holds.
				playService.setPlaying(true);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				isServiceBound = false;
			}
		};

		Intent bindIntent = new Intent(getActivity(), PlayService.class);
		// Flag 0 does not create the service, so the connection arrives only once the service is
		// running, for example after startPlayback's startService.
		getActivity().bindService(bindIntent, serviceConnection, 0);

		// Whether playback starts on opening depends on the static flag, so the previous lesson's
		// play or pause state decides.
		if (isPlaying) {
			Log.d(tag, "mIsPlaying = true, startPlaying");
			startPlayback();
		} else {
			Log.d(tag, "mIsPlaying = false, do not startPlaying");
		}

		positionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user seek; the updater's own setProgress calls arrive with
				// fromUser false and do not seek.
				if (fromUser) {
					if (playService != null) {
						Log.d(tag, "mPlayService.seekTo()=" + progress);
						playService.seekToSeconds(progress);
						updateTimeDisplay();
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}

	/**
	 * Needs an attached activity, since every step calls getActivity. The same intent is sent
	 * twice: first with action "pause", then with its action replaced by "remove_notification".
	 */
	public void releaseService() {
		isServiceBound = false;
		isPlaying = true;
		Intent releasePlayIntent = new Intent(getActivity(), PlayService.class);
		releasePlayIntent.putExtra("action", "pause");
		getActivity().startService(releasePlayIntent);
		getActivity().unbindService(serviceConnection);
		playService = null;
		releasePlayIntent.putExtra("action", "remove_notification");
		getActivity().startService(releasePlayIntent);
	}

	public int getMp3Id() {
		// Falls back to 1 when the arguments have no mp3Id.
		return getArguments().getInt("mp3Id", 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_show_lesson_layout, null);
		playPauseButton = view.findViewById(R.id.btn_play_pause);
		backButton = view.findViewById(R.id.btn_back);
		nextButton = view.findViewById(R.id.btn_next);
		volumeBar = view.findViewById(R.id.seekbar_volume);
		positionBar = view.findViewById(R.id.seekBar_position);
		timePast = view.findViewById(R.id.time_past);
		timeLeft = view.findViewById(R.id.time_left);
		logoView = view.findViewById(R.id.imageLogo);
		webView = view.findViewById(R.id.webView);

		// setupContent uses the views found above, so it has to run after them.
		setupContent(view);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("navLog", "ShowLessonFragment onCreate()");
		// Set before onCreateView, which builds the MP3 path and loads the document from it.
		lessonId = String.valueOf(getMp3Id());
		// Times are durations, so they are formatted in UTC whatever the device's time zone.
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Log.d(tag, "mp3Id =" + getMp3Id());

		// The saved flag is only logged; the static isPlaying field is what carries the state.
		if (savedInstanceState != null) {
			Log.d(tag, "mIsPlaying=" + savedInstanceState.getBoolean("mIsPlaying"));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written on save but never restored; it is only logged in onCreate.
		outState.putBoolean("mIsPlaying", isPlaying);
	}

	@Override
	public void onDestroy() {
		if (pager != null) {
			((es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter) pager.getAdapter()).close();
		}
		// Only registered once setupContent has run, hence the null check.
		if (volumeObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(volumeObserver);
		}
		// Stops the self-rescheduling updater, which would otherwise keep updating views after the
		// fragment is gone.
		handler.removeCallbacks(progressUpdater);
		super.onDestroy();
	}
}
