/*
 * Shows one sticker in a full-screen dialog with its image, its tags, a favorite toggle and a set
 * of share and action buttons; the sticker comes in as a parcelable through newInstance. When the
 * view is built, the full-size image is downloaded into a cache file keyed by a time-based id, and
 * cachedUri is set only once that write succeeds. Every button goes through sharesClickListener,
 * which shows a failure notice until cachedUri exists and otherwise sends the click to a share
 * manager, the clipboard, a storage save, an abuse report or delete, logging analytics events.
 * Favorite state lives both in the SearchHandler calls and in a per-sticker boolean in the
 * "Favoriting" preferences, and that boolean decides whether a tap favorites or unfavorites; each
 * change is posted on the EventBus two seconds later.
 */
package com.jalvizo.ralvora.search;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvizo.ralvora.GPHAnalytics;
import com.jalvizo.ralvora.R;
import com.jalvizo.ralvora.Utils;
import com.jalvizo.ralvora.events.DeleteEvent;
import com.jalvizo.ralvora.events.EventBus;
import com.jalvizo.ralvora.events.FavoriteEvent;
import com.jalvizo.ralvora.share.EmailShareManager;
import com.jalvizo.ralvora.share.FacebookShareManager;
import com.jalvizo.ralvora.share.GIFShareManager;
import com.jalvizo.ralvora.share.GiphyCamShareManager;
import com.jalvizo.ralvora.share.GiphyMessengerUtils;
import com.jalvizo.ralvora.share.InstagramShareManager;
import com.jalvizo.ralvora.share.MessageShareManager;
import com.jalvizo.ralvora.share.PinterestShareManager;
import com.jalvizo.ralvora.share.ShareUtils;
import com.jalvizo.ralvora.share.TwitterShareManager;
import com.jalvizo.ralvora.share.WhatsappShareManager;
import com.jalvizo.ralvora.views.TagsAdapter;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.ralvora.sdk.ApiTask;
import io.ralvora.sdk.RalvoraSDK;
import io.ralvora.sdk.grid.components.SearchHandler;
import io.ralvora.sdk.grid.components.SearchResult;
import io.ralvora.sdk.grid.components.SearchResultAdapter;
import io.ralvora.sdk.objects.Ralvora;
import io.ralvora.sdk.response.GenericApiResponse;

import java.io.File;
import java.util.List;

public class ShareDialogFragment extends DialogFragment {

    /**
     * Uri of the downloaded cache copy; it stays null until the download completes without error,
     * and while it is null every button only shows the failure notice.
     */
    private Uri cachedUri;
    private Ralvora ralvora;
    /**
     * Time-based key for the cache file; the download, getImageUriFromCache and saveImage must all
     * use this same value to reach the same file.
     */
    private long fileId;
    /**
     * Set from the arguments; when true the delete button is wired and made visible.
     */
    private boolean isMySticker;
    private View shareContainer;
    private ImageView favoriteButton;
    private SearchHandler searchHandler;
    private Button closeButton;
    /**
     * Preferences file "Favoriting" and its editor, opened in init and used only through
     * isFavorited and setFavorited.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    private ImageView stickerImageView;

    /**
     * Packs the sticker and flag into the arguments bundle, which onCreate reads back, so this
     * factory must be used instead of the bare constructor.
     */
    static ShareDialogFragment newInstance(Ralvora ralvora, boolean isMySticker) {
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable("ralvora", ralvora);
        args.putBoolean("isMySticker", isMySticker);
        shareDialogFragment.setArguments(args);

        return shareDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The argument keys must match the ones written in newInstance; ralvora has to be set here
        // before onCreateView runs init.
        ralvora = getArguments().getParcelable("ralvora");
        isMySticker = getArguments().getBoolean("isMySticker");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.share_dialog_fragment, container, false);
        init(rootView);

        return rootView;
    }

    /**
     * Commits the add with commitAllowingStateLoss, so the dialog can be shown even after the host
     * has saved its state, where a plain commit would throw.
     */
    @Override
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog content is set, which is why it
        // happens here rather than in onStart.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Stretches the window to the full screen and replaces the default dialog background
            // with a transparent one, so the layout's own views fill the whole screen.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void init(ViewGroup root) {

        // The order matters: the preferences must be open before initShares calls isFavorited, and
        // the sticker views before the loaders and listeners use them.
        pref = getActivity().getSharedPreferences("Favoriting", Context.MODE_PRIVATE);
        editor = pref.edit();

        shareContainer = root.findViewById(R.id.share_container);
        stickerImageView = (ImageView) root.findViewById(R.id.sticker_image);

        SearchResultAdapter.ImageLoader imageLoader = new SearchResultAdapter.ImageLoader() {
            @Override
            public void loadImage(ImageView target, Uri uri, final SearchResultAdapter.ImageLoaderCallback callback) {
                // Ion loads the full-size image straight into the sticker view; the callback runs
                // whether or not the load failed.
                Ion.with(target)
                        .load(uri.toString()).
                        setCallback(new FutureCallback() {
                            @Override
                            public void onCompleted(Exception e, Object result) {
                                callback.updateImageView();
                            }
                        });
            }
        };

        // The callback passed here does nothing, so a failed image load leaves the view as it is
        // without any notice.
        imageLoader.loadImage(stickerImageView, ralvora.getStandardFullSizeUri(true), new SearchResultAdapter.ImageLoaderCallback() {
            @Override
            public void updateImageView() {
            }
        });

        // Every touch on the sticker goes to the gesture detector, so a double tap toggles the
        // favorite through favoriteClick without the cachedUri check the favorite button has.
        stickerImageView.setOnTouchListener(new View.OnTouchListener() {

            // double tap on the sticker toggles its favorite state
            private GestureDetector gestureDetector = new GestureDetector(getActivity(),
                    new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            favoriteClick();
                            return super.onDoubleTap(e);
                        }

            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true consumes every event, including ACTION_DOWN, so the detector gets
                // the rest of the gesture and taps on the sticker do not fall through to the
                // root's dismiss listener.
                return true;
            }
        });

        closeButton = (Button) root.findViewById(R.id.sticker_view_close_button);
        // A null transformation method shows the button text as written instead of the button's
        // default all-caps.
        closeButton.setTransformationMethod(null);
        closeButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/nexa_black_regular.otf"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // A tap anywhere on the background that no child consumes closes the dialog, the same as
        // the close button.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        initTags(root);
        initShares(root);

        // The share panel starts 200dp lower and slides up to its resting place in 200 ms after a
        // 20 ms delay; on a screen with density 2.0 that is 400 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        shareContainer.setY(px);
        shareContainer.animate()
                .translationY(0)
                .setDuration(200)
                .setStartDelay(20)
                .start();

        GPHAnalytics.gi(getActivity()).logEvent("open_sticker_screen", "gif_id", ralvora.getIdentifier());

    }

    /**
     * Shows the sticker's tags in a horizontal list and hides the whole tags container when the
     * list is empty.
     */
    private void initTags(ViewGroup root) {
        RecyclerView tagsList = (RecyclerView) root.findViewById(R.id.categories_recycler_view);
        List<String> tags = ralvora.getTags();
        TagsAdapter tagsAdapter = new TagsAdapter(getActivity(), tags);

        tagsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        tagsList.setAdapter(tagsAdapter);

        if (tags.isEmpty()) {
            root.findViewById(R.id.tags_container).setVisibility(View.GONE);
        }
    }

    /**
     * Starts the download of the cache copy, sets up the SearchHandler and wires every action
     * button to sharesClickListener.
     */
    private void initShares(ViewGroup root) {
        //create a temporary file id
        fileId = System.currentTimeMillis();

        // Ion writes the full-size image to the cache file for fileId asynchronously, so the
        // buttons can be tapped before it finishes and then only show the failure notice.
        Ion.with(getActivity())
                .load(ralvora.getStandardFullSizeUri(true).toString())
                .write(Utils.getImageFileFromCache(getActivity(), fileId))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File result) {
                        // Setting cachedUri is what enables all the buttons. It stays null when
                        // the download fails, or when the fragment is already detached when the
                        // write finishes.
                        if(e == null && getActivity() != null) {
                            // Builds the Uri from the same fileId the file was written under,
                            // which is what the share managers receive.
                            cachedUri = Utils.getImageUriFromCache(getActivity(), fileId);
                        }
                    }
                });

        // The callbacks are empty because this handler is only used for addToFavorites and
        // removeRalvora.
        searchHandler = new SearchHandler(true) {
            @Override
            public void onSearchCompleted(List<SearchResult> newResults, int dividerPosition, boolean isRecents) {
            }

            @Override
            public void onSearchError(Throwable t) {

            }

            @Override
            public void beforeSearchStarted() {

            }

            @Override
            public void onHistoryChanged() {

            }
        };

        favoriteButton = (ImageView) root.findViewById(R.id.add_fav_btn);
        favoriteButton.setOnClickListener(sharesClickListener);

        // Only the favorited state changes the icon here; otherwise the button keeps the image set
        // in the layout.
        if (isFavorited()) {
            favoriteButton.setImageResource(R.drawable.favorite_fr_5);
        }

        //giphycam
        root.findViewById(R.id.share_giphycam_btn).setOnClickListener(sharesClickListener);
        //message
        root.findViewById(R.id.share_message_btn).setOnClickListener(sharesClickListener);
        //email
        root.findViewById(R.id.share_email_btn).setOnClickListener(sharesClickListener);
        //fb messenger
        root.findViewById(R.id.share_fb_messanger_btn).setOnClickListener(sharesClickListener);
        //facebook
        root.findViewById(R.id.share_facebook_btn).setOnClickListener(sharesClickListener);
        //twitter
        root.findViewById(R.id.share_twitter_btn).setOnClickListener(sharesClickListener);
        //instagram
        root.findViewById(R.id.share_instagram_btn).setOnClickListener(sharesClickListener);
        //pinterest
        root.findViewById(R.id.share_pinterest_btn).setOnClickListener(sharesClickListener);
        //whatsapp
        root.findViewById(R.id.whatsapp_btn).setOnClickListener(sharesClickListener);
        //copy gif link
        root.findViewById(R.id.copy_link_btn).setOnClickListener(sharesClickListener);
        //flag gif
        root.findViewById(R.id.flag_gif_btn).setOnClickListener(sharesClickListener);
        //share(intent)
        root.findViewById(R.id.share_intent_btn).setOnClickListener(sharesClickListener);
        //download gif
        root.findViewById(R.id.download_btn).setOnClickListener(sharesClickListener);
        // delete
        if (isMySticker) {
            // Without isMySticker the delete button gets no listener and keeps its layout
            // visibility.
            root.findViewById(R.id.delete_btn).setOnClickListener(sharesClickListener);
            root.findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener handles all buttons and reads cachedUri at click time, so a button only works
     * once the download has finished.
     */
    private View.OnClickListener sharesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cachedUri == null) {
                showGiphyNotification(getView(), getResources().getString(R.string.sticker_failed));
            } else {
                // Only real share targets set shareType; favorite, download, flag, copy link and
                // delete leave it null, so the check after the switch skips the "shared" event and
                // these cases log their own events.
                String shareType = null;

                switch (v.getId()) {
                    // Goes through the same toggle as the double tap, but only once cachedUri is
                    // set.
                    case R.id.add_fav_btn:
                        favoriteClick();
                        break;

                    case R.id.download_btn:
                        saveFile();
                        GPHAnalytics.gi(getActivity()).logEvent("saved_to_camera_roll", "gif_id", ralvora.getIdentifier());
                        break;

                    case R.id.share_twitter_btn:
                        shareType = "twitter";
                        TwitterShareManager.getInstance().share(ralvora, cachedUri, getActivity());
                        break;

                    case R.id.share_intent_btn:
                        shareType = "share_intent";
                        GIFShareManager.getInstance().share(ralvora, cachedUri, getActivity());
                        break;

                    case R.id.share_message_btn:
                        shareType = "message";
                        MessageShareManager.getInstance().share(ralvora, cachedUri, getActivity());
                        break;

                    case R.id.share_giphycam_btn:
                        shareType = "giphycam";
                        GiphyCamShareManager.getInstance().share(ralvora, cachedUri, getActivity());
                        break;

                    case R.id.flag_gif_btn:
                        // The "reported" notice appears when the request completes, if the
                        // dialog is still open. The response is not checked.
                        RalvoraSDK.getInstance().createSession(getActivity())
                                .reportRalvoraAsAbusive(ralvora.getIdentifier(), "report")
                                .executeAsyncTask(new ApiTask.WrappedAsyncTask<GenericApiResponse>() {
                                    @Override
                                    protected void onPostExecute(GenericApiResponse genericApiResponse) {
                                        if (isAdded()) {
                                            showGiphyNotification(getView(), getResources().getString(R.string.sticker_reported));
                                        }
                                    }
                                });

                       // Logged right away, without waiting for the report request to finish.
                       GPHAnalytics.gi(getActivity()).logEvent("flag", "gif_id", ralvora.getIdentifier());
                        break;

                    case R.id.share_email_btn:
                        shareType = "email";
                        EmailShareManager.getInstance().share(ralvora, cachedUri, getActivity());
                        break;

                    case R.id.whatsapp_btn:
                        shareType = "whatsapp";
                        WhatsappShareManager.getInstance().share(ralvora, cachedUri, getActivity());
                        break;

                    case R.id.share_instagram_btn:
                        shareType = "instagram";
                        InstagramShareManager.getInstance().share(ralvora, cachedUri, getActivity());
                        break;

                    case R.id.share_facebook_btn:
                        shareType = "facebook";
                        FacebookShareManager.getInstance().share(ralvora, cachedUri, getActivity());
                        break;

                    case R.id.share_fb_messanger_btn:
                        shareType = "facebook_messenger";
                        GiphyMessengerUtils.shareImage(getActivity(), ralvora, cachedUri, 1);
                        break;

                    case R.id.share_pinterest_btn:
                        shareType = "pinterest";
                        PinterestShareManager.getInstance().share(ralvora, cachedUri, getActivity());
                        break;

                    case R.id.copy_link_btn:
                        // Copies the remote link from getStandardFullSizeUri rather than the local
                        // cache Uri.
                        String standardStr = ralvora.getStandardFullSizeUri().toString();
                        ShareUtils.saveToClipboard(standardStr, getActivity());
                        showGiphyNotification(getView(), getResources().getString(R.string.gif_url_to_clipboard_toast));

                        GPHAnalytics.gi(getActivity()).logEvent("share_link", "gif_id", ralvora.getIdentifier());
                        break;

                    // Delete uses the same removeRalvora call as unfavorite, shows its notice at
                    // once and posts the DeleteEvent two seconds later.
                    case R.id.delete_btn:
                        removeRalvora();
                        showGiphyNotification(getView(), getResources().getString(R.string.sticker_deleted));

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.gi().postEvent(new DeleteEvent());
                            }
                        }, 2000);

                        GPHAnalytics.gi(getActivity()).logEvent("gif_delete", "gif_id", ralvora.getIdentifier());
                        break;
                }

                // TextUtils.isEmpty covers the null left by the non-share cases.
                if (!TextUtils.isEmpty(shareType)) {
                    // log that the gif was shared
                    GPHAnalytics.gi(getActivity()).logEvent("shared", "sharedTo", shareType);
                }
            }
        }
    };

    /**
     * Slides the notification bar into view with the given text, then 1000 ms later slides it down
     * by its own height to hide it.
     */
    private void showGiphyNotification(View view, String notification) {
        final View notificationContainer = view.findViewById(R.id.giphy_notification_container);

        TextView notificationTextView = (TextView) view.findViewById(R.id.giphy_notification_text);
        notificationTextView.setText(notification);

        // Each call schedules its own hide, so when two notices come less than a second apart, the
        // first call's hide can cut the second one short.
        notificationContainer.animate().translationY(0).setDuration(250);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notificationContainer.animate().translationY(notificationContainer.getHeight()).setDuration(250);
            }
        }, 1000);
    }

    /**
     * Saves the cached image from fileId to storage, or asks for write permission when it is
     * missing.
     */
    private void saveFile() {
        int checkPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Without permission this tap only requests it, with request code 111, and nothing is
        // saved, so the user has to tap download again.
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    111 /*PERMISSION_REQUEST_CODE*/);

        } else {
            // A result of 0 means success; any other value shows the failure text.
            int result = Utils.saveImage(getActivity(), fileId);

            showGiphyNotification(getView(), getResources().getString(
                    result == 0 ? R.string.gif_save_success : R.string.gif_save_fail));
        }
    }

    /**
     * The key is the prefix plus the sticker id, so id "abc" reads "isFavorited_abc"; a sticker
     * never toggled counts as not favorited.
     */
    private boolean isFavorited() {
        return pref.getBoolean("isFavorited_" + ralvora.getIdentifier(), false);
    }

    private void setFavorited(boolean isFavorited) {
        editor.putBoolean("isFavorited_" + ralvora.getIdentifier(), isFavorited);
        // commit writes to disk synchronously before returning, unlike apply.
        editor.commit();
    }

    /**
     * Adds the sticker through the SearchHandler, shows the notice and animation, records the flag
     * and two seconds later posts FavoriteEvent(true).
     */
    private void favorite() {
        searchHandler.addToFavorites(getActivity(), ralvora);

        showGiphyNotification(getView(), getResources().getString(R.string.sticker_favorited));

        // The cast requires favorite_animation to be an animation-list drawable.
        AnimationDrawable favoriteAnim = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.favorite_animation);
        favoriteButton.setImageDrawable(favoriteAnim);
        favoriteAnim.start();

        // Setting the flag is what makes the next toggle run unfavorite.
        setFavorited(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.gi().postEvent(new FavoriteEvent(true));
            }
        }, 2000);
    }

    /**
     * Mirror of favorite: removes the sticker through removeRalvora, plays the reverse animation,
     * clears the flag and posts FavoriteEvent(false) two seconds later.
     */
    private void unfavorite() {
        removeRalvora();
        showGiphyNotification(getView(), getResources().getString(R.string.sticker_unfavorited));

        AnimationDrawable unfavoriteAnim = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.unfavorite_animation);
        favoriteButton.setImageDrawable(unfavoriteAnim);
        unfavoriteAnim.start();

        setFavorited(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.gi().postEvent(new FavoriteEvent(false));
            }
        }, 2000);
    }

    private void removeRalvora() {
        searchHandler.removeRalvora(getActivity(), ralvora);
    }

    /**
     * Chooses the action from the stored flag rather than the button image, so the toggle follows
     * the preferences even when the two disagree.
     */
    private void favoriteClick() {
        if (isFavorited()) {
            unfavorite();
            GPHAnalytics.gi(getActivity()).logEvent("gif_unfavorited", "gif_id", ralvora.getIdentifier());
        } else {
            favorite();
            GPHAnalytics.gi(getActivity()).logEvent("gif_favorited", "gif_id", ralvora.getIdentifier());
        }
    }
}
