/*
 * Shows a dialog with a camera button and a gallery button, each of which runs an action and then
 * dismisses the dialog. The constructor used decides the actions: callers passing two runnables
 * have those run on tap, while callers passing a search widget get the default actions. Those
 * defaults are a camera intent sent through Utils and the widget's editor activity. Both button
 * labels get the same font loaded from the app assets.
 */
package com.jalvizo.ralvora.search;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvizo.ralvora.R;
import com.jalvizo.ralvora.Utils;

import io.ralvora.sdk.grid.components.BaseSearchWidget;

public class CreateDialog extends Dialog
{
	private Activity activity;
	private BaseSearchWidget widget;
	private Runnable cameraSelected, gallerySelected;

	/**
	 * Leaves both runnables null, so each button falls back to its default action.
	 */
	public CreateDialog(Activity activity, BaseSearchWidget widget)
	{
		super(activity);
		this.activity = activity;
		this.widget = widget;
	}

	/**
	 * Leaves the widget null, so the runnables supply the actions.
	 */
	public CreateDialog(Activity activity, Runnable cameraRunnable, Runnable galleryRunnable)
	{
		super(activity);
		this.activity = activity;
		this.cameraSelected = cameraRunnable;
		this.gallerySelected = galleryRunnable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, which is why this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_create);
		this.setCancelable(true);

		// Set after the content so the dialog spans the screen width but is only as tall as its
		// layout.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		TextView camText = (TextView) findViewById(R.id.take_picture_text);
		camText.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/nexa_black_regular.otf"));

		TextView gallText = (TextView) findViewById(R.id.gallery_text);
		gallText.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/nexa_black_regular.otf"));

		findViewById(R.id.create_dialog_camera_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (cameraSelected != null)
				{
					cameraSelected.run();
				}
				else
				{
					Utils.sendCameraIntent(activity);
				}
				// Dismisses whichever branch ran, so a tap always closes the dialog.
				CreateDialog.this.dismiss();
			}
		});

		findViewById(R.id.create_dialog_gallery_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (gallerySelected != null)
				{
					gallerySelected.run();
				}
				else
				{
					widget.startRalvoraEditorActivity(activity);
				}
				CreateDialog.this.dismiss();
			}
		});
	}

}
