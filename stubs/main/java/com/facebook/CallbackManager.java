/*
 * A stand-in for Facebook's sign-in SDK, which can't be had here: just what the settings screen
 * calls. Its login answers at once for one stand-in user, with no real account behind it.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /**
     * @return whether the result was a login's; the stand-in's login never goes through one
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
