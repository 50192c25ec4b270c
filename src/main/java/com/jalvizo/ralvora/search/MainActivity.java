/*
 * Sets up the SDK and a full-screen results widget whose search bar is hidden, so the widget shows
 * only the collection loaded by searchDefault. A tapped collection sticker and a
 * StickerSelectedEvent both open the share dialog, and they differ only in the boolean given to
 * newInstance. Delete and favorite events from the EventBus reload the collection, and the
 * activity hears them only between onResume and onPause. In onActivityResult, a camera photo is
 * passed on to the editor, and a successful editor run reloads the collection.
 */
package com.jalvizo.ralvora.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvizo.ralvora.R;
import com.jalvizo.ralvora.Utils;
import com.jalvizo.ralvora.events.DeleteEvent;
import com.jalvizo.ralvora.events.EventBus;
import com.jalvizo.ralvora.events.FavoriteEvent;
import com.jalvizo.ralvora.events.StickerSelectedEvent;
import com.jalvizo.ralvora.settings.SettingsActivity;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.ralvora.sdk.RalvoraSDK;
import io.ralvora.sdk.grid.FullScreenWidget;
import io.ralvora.sdk.grid.components.BaseSearchWidget;
import io.ralvora.sdk.grid.components.SearchResultAdapter;
import io.ralvora.sdk.grid.components.WidgetDisplayOptions;
import io.ralvora.sdk.grid.components.WidgetListener;
import io.ralvora.sdk.objects.Ralvora;

import java.util.UUID;

/**
 * The start: the user's sticker collection, and the buttons that open search, create and
 * settings. It lives in this package because ShareDialogFragment.newInstance is package-private.
 */
public class MainActivity extends AppCompatActivity implements EventBus.Listener {

    private FullScreenWidget widget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the widget is built, because the SDK must be initialized before any session
        // is created. Every onCreate, including one after a rotation, replaces the SDK instance
        // with one built from the same resources. The client id string must parse as a UUID, or
        // UUID.fromString throws IllegalArgumentException.
        RalvoraSDK.initialize(getString(R.string.ralvora_api_url),
                UUID.fromString(getString(R.string.ralvora_client_id)), getString(R.string.ralvora_api_token));
        setContentView(R.layout.activity_main);

        widget = new FullScreenWidget(this, new WidgetDisplayOptions(), new SearchResultAdapter.ImageLoader() {
            @Override
            public void loadImage(ImageView target, Uri uri, final SearchResultAdapter.ImageLoaderCallback callback) {
                // Ion loads the image into the target view. The adapter's callback runs on
                // completion even when the load failed, since the exception e is never checked.
                Ion.with(target).load(uri.toString()).setCallback(new FutureCallback<ImageView>() {
                    @Override
                    public void onCompleted(Exception e, ImageView result) {
                        callback.updateImageView();
                    }
                });
            }
        });
        // With the bar hidden, nothing can be typed here; a search runs through the search dialog
        // instead.
        widget.getSearchBarLayout().setVisibility(View.GONE);
        widget.setWidgetListener(new WidgetListener() {
            @Override
            public void onCloseButtonTapped() {
            }

            @Override
            public void onStickerTapped(Ralvora ralvora) {
                // Passes true. A sticker chosen from the search results arrives through onEvent
                // instead, and that path passes false.
                ShareDialogFragment.newInstance(ralvora, true).showAllowingStateLoss(getFragmentManager(), "share");
            }
        });
        ((ViewGroup) findViewById(R.id.main_widget_container)).addView(widget);

        findViewById(R.id.main_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchDialogFragment.newInstance().showAllowingStateLoss(getFragmentManager(), "search");
            }
        });
        findViewById(R.id.main_create_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CreateDialog(MainActivity.this, widget).show();
            }
        });
        findViewById(R.id.main_settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // EventBus.register does not check for duplicates, so this pairing with the unregister in
        // onPause keeps exactly one registration. Events posted while the activity is paused are
        // missed.
        EventBus.gi().register(this);
    }

    @Override
    protected void onPause() {
        EventBus.gi().unregister(this);
        super.onPause();
    }

    @Override
    public void onEvent(Object event) {
        // Events arrive on the poster's thread, and any other event type is ignored.
        if (event instanceof StickerSelectedEvent) {
            ShareDialogFragment.newInstance(((StickerSelectedEvent) event).getRalvora(), false)
                    .showAllowingStateLoss(getFragmentManager(), "share");
        } else if (event instanceof DeleteEvent || event instanceof FavoriteEvent) {
            reloadCollection();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result is dropped for both request codes. The editor leaves RESULT_CANCELED
        // whenever it fails to create a sticker.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == Utils.CAMERA_REQUEST_CODE) {
            // The camera wrote its photo to the fixed cache file behind getCameraPhotoUri. The
            // same Uri is handed to the editor, whose answer comes back here with
            // EDITOR_REQUEST_CODE.
            widget.startRalvoraEditorActivity(this, Utils.getCameraPhotoUri(this));
        } else if (requestCode == BaseSearchWidget.EDITOR_REQUEST_CODE) {
            reloadCollection();
        }
    }

    private void reloadCollection() {
        // Uses the widget's own handler, so onSearchCompleted shows either the grid or the
        // empty-collection view.
        widget.searchDefault(this, widget.getSearchHandler());
    }
}
