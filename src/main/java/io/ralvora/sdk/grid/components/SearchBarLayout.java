/*
 * Builds a horizontal row with a back button and a single-line search field, and connects both to
 * the FullScreenWidget given at construction. A click calls the widget's onBackButtonTapped, and
 * every edit calls its onTextChanged with the whole current text and true. The widget then drives
 * the field through openSearch, toggleTextFocus and setLocked.
 */
package io.ralvora.sdk.grid.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.ralvora.sdk.grid.FullScreenWidget;

/**
 * The search bar of a FullScreenWidget: a back button and the search field, whose every change
 * goes to the widget's onTextChanged.
 */
public class SearchBarLayout extends LinearLayout {

    /**
     * Kept as a field because openSearch, toggleTextFocus and setLocked all act on it after
     * construction.
     */
    private final EditText searchField;

    public SearchBarLayout(Context context, final FullScreenWidget widget) {
        super(context);
        Button backButton = new Button(context);
        backButton.setText("Back");
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                widget.onBackButtonTapped();
            }
        });
        addView(backButton);

        searchField = new EditText(context);
        searchField.setHint("Search stickers");
        searchField.setSingleLine();
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after each edit, including the clear done by openSearch, so opening a search
            // also reports an empty text to the widget.
            @Override
            public void afterTextChanged(Editable s) {
                widget.onTextChanged(s.toString(), true);
            }
        });
        // A width of 0 with weight 1 makes the field take all the width the back button leaves.
        addView(searchField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * The soft keyboard follows the focus: it is shown implicitly when the field gains focus, and
     * hidden through the field's window token when focus is cleared.
     */
    public void toggleTextFocus(boolean focused) {
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focused) {
            searchField.requestFocus();
            keyboard.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
        } else {
            searchField.clearFocus();
            keyboard.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        }
    }

    /**
     * Empties the field and puts the cursor in it.
     */
    public void openSearch() {
        // Undoes a setLocked(true), so the field can be edited again before it is cleared and
        // focused.
        searchField.setEnabled(true);
        searchField.getText().clear();
        toggleTextFocus(true);
    }

    /**
     * Locking disables only the field; the back button keeps working.
     */
    public void setLocked(boolean locked) {
        searchField.setEnabled(!locked);
    }
}
