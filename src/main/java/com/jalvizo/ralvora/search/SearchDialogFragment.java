/*
 * Shows a full-screen search widget inside a dialog fragment, set up as either a free-text search
 * or a category search. newInstance packs the term, title, id and category flag into arguments,
 * and onCreate reads them back. onCreateDialog and onStart then style the window by the flag, and
 * onCreateView builds the widget through init. Tapped stickers are posted to the event bus, and
 * the back button or a tap on the root view dismisses the fragment. Analytics events record when
 * the screen opens and the first non-empty search.
 */
package com.jalvizo.ralvora.search;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvizo.ralvora.GPHAnalytics;
import com.jalvizo.ralvora.R;
import com.jalvizo.ralvora.events.EventBus;
import com.jalvizo.ralvora.events.StickerSelectedEvent;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.ralvora.sdk.grid.FullScreenWidget;
import io.ralvora.sdk.grid.components.SearchHandler;
import io.ralvora.sdk.grid.components.SearchResultAdapter;
import io.ralvora.sdk.grid.components.WidgetDisplayOptions;
import io.ralvora.sdk.grid.components.WidgetListener;
import io.ralvora.sdk.objects.Ralvora;

public class SearchDialogFragment extends DialogFragment
{
	private String term;
	private String title;
	private String ralvoraId;
	private boolean isCategory;

	/**
	 * Makes sure "search_begin" is logged only once per fragment instance, on the first non-empty
	 * text change.
	 */
	private boolean didSearch = false;

	public static SearchDialogFragment newInstance()
	{
		return new SearchDialogFragment();
	}

	/**
	 * The bundle keys must match the ones read back in onCreate.
	 */
	public static SearchDialogFragment newInstance(String term, String title, String ralvoraId, boolean isCategory)
	{
		SearchDialogFragment fragment = new SearchDialogFragment();
		Bundle args = new Bundle();
		args.putString("term", term);
		args.putString("title", title);
		args.putString("ralvoraId", ralvoraId);
		args.putBoolean("isCategory", isCategory);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The no-argument newInstance sets no arguments, so the fields stay null and false, which
		// gives a free-text search with no initial term.
		if (getArguments() != null)
		{
			term = getArguments().getString("term");
			title = getArguments().getString("title");
			ralvoraId = getArguments().getString("ralvoraId");
			isCategory = getArguments().getBoolean("isCategory");
		}
	}

	/**
	 * Committing with state loss allows showing the dialog after the activity has saved its state,
	 * though the fragment may then not be restored.
	 */
	@Override
	public void showAllowingStateLoss(FragmentManager manager, String tag)
	{
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.search_dialog_fragment, container, false);
		init(rootView);
		return rootView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Only free-text search opens the soft keyboard at once; category searches start without
		// it.
		if (!isCategory)
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return dialog;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		Dialog dialog = getDialog();
		if (dialog != null)
		{
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setLayout(width, height);
			// Free-text search lets the background show through, while category search covers the
			// screen in black.
			if (!isCategory)
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			else
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		}
	}

	private FullScreenWidget searchWidget;

	private void init(ViewGroup root)
	{
		WidgetDisplayOptions displayOptions = new WidgetDisplayOptions();
		SearchResultAdapter.ImageLoader imageLoader = new SearchResultAdapter.ImageLoader()
		{
			@Override
			public void loadImage(ImageView imageView, Uri uri, final SearchResultAdapter.ImageLoaderCallback callback)
			{
				// The callback runs whether loading succeeded or threw, so the widget is told to
				// refresh in both cases.
				Ion.with(imageView).load(uri.toString()).setCallback(new FutureCallback()
				{
					@Override
					public void onCompleted(Exception e, Object result)
					{
						callback.updateImageView();
					}
				});
			}
		};

		searchWidget = new FullScreenWidget(getActivity(), displayOptions, imageLoader)
		{
			// Left empty so opening the widget starts no default search; results come only from
			// typing or the initial term.
			@Override
			public void searchDefault(Context context, SearchHandler searchHandler)
			{
			}

			@Override
			public void onBackButtonTapped()
			{
				super.onBackButtonTapped();
				dismissAllowingStateLoss();
			}

			@Override
			public void onTextChanged(String term, boolean shouldTriggerAutoSearch)
			{
				// An empty term clears the results instead of passing an empty query to the
				// widget's own handler.
				if (term.isEmpty())
				{
					searchWidget.clearSearchItems();
				}
				else
				{
					super.onTextChanged(term, shouldTriggerAutoSearch);
					if (!didSearch)
					{
						GPHAnalytics.gi(getActivity()).logEvent("search_begin");
						didSearch = true;
					}
				}
			}

			@Override
			protected View getNoStickerView(boolean isRecents)
			{
				// Inflating with a root attaches the layout to the switcher and returns that root,
				// so the title lookup searches within the switcher.
				View view = LayoutInflater.from(getContext()).inflate(R.layout.search_empty_state, switcher);
				TextView textView = (TextView) view.findViewById(R.id.search_empty_title);
				textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/nexa_black_regular.otf"));
				return view;
			}
		};
		searchWidget.setWidgetListener(new WidgetListener()
		{
			@Override
			public void onCloseButtonTapped()
			{
			}

			@Override
			public void onStickerTapped(Ralvora ralvora)
			{
				// Hands the sticker to other code through the event bus; the dialog stays open.
				EventBus.gi().postEvent(new StickerSelectedEvent(ralvora));
			}
		});

		searchWidget.setBackgroundColor(getActivity().getResources().getColor(R.color.colorMainBackground));
		// Category mode keeps the search bar unfocused, while free-text mode opens the search bar
		// for typing.
		if (isCategory)
		{
			searchWidget.getSearchBarLayout().toggleTextFocus(false);
			searchWidget.setBarState(true);
		}
		else
		{
			searchWidget.getSearchBarLayout().openSearch();
		}

		// Runs a search at once only when a term was passed, for example a category with a term
		// and id searches with that id.
		if (!TextUtils.isEmpty(term))
		{
			// ralvoraId is passed only for category searches.
			searchWidget.getSearchHandler().searchTerm(getActivity(), term, title, isCategory ? ralvoraId : null, true);
		}

		// Tapping the root view closes the fragment.
		root.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismissAllowingStateLoss();
			}
		});
		root.addView(searchWidget);

		// The category flag is logged as the string "true" or "false".
		GPHAnalytics.gi(getActivity()).logEvent("open_search_screen", "category", "" + isCategory);
	}
}
