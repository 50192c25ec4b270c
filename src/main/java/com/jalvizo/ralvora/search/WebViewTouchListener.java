/*
 * Dims a touched button to half opacity while pressed and brings it back to full opacity on
 * release, cancel or outside touch; it returns false, so the view's own click handling still gets
 * the touch.
 */
package com.jalvizo.ralvora.search;

import android.view.MotionEvent;
import android.view.View;

class WebViewTouchListener implements View.OnTouchListener {
    final WebViewActivity activity;

    WebViewTouchListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // give visual feedback to user that the button has been touched
        switch(motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Up, cancel and outside all restore full opacity, so the view does not stay
                // dimmed when a press is dragged away or interrupted.
                view.setAlpha(1.0f);
                break;
        }
        return false;
    }
}
