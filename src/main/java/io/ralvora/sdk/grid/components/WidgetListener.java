/*
 * Receives taps on the widget's close button and the sticker a user tapped among the results.
 */
package io.ralvora.sdk.grid.components;

import io.ralvora.sdk.objects.Ralvora;

public interface WidgetListener {

    void onCloseButtonTapped();

    void onStickerTapped(Ralvora ralvora);
}
