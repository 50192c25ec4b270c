package io.ralvora.sdk;

import android.content.Context;

public class GPHAnalyticsBase {

     protected static volatile GPHAnalyticsBase _shared;
     protected Context mGlobalContext;


     /**
     * Shared instance of the analytics manager
     * This must be called with a context
     * @param context Context of the app using this
     * @return instance of this class to be used to register events
     */
     public static GPHAnalyticsBase gi(Context context) {
         // Only the first call's context is used; later calls return the existing instance and
         // ignore their argument.
         if(_shared == null) {
             synchronized (GPHAnalyticsBase.class) {
                 if(_shared == null) {
                     _shared = new GPHAnalyticsBase(context);
                 }
             }
         }
         return _shared;
     }

     protected GPHAnalyticsBase(Context context) {
         // Holds the application context, so the shared instance does not keep the caller's
         // Activity alive.
         mGlobalContext = context.getApplicationContext();
     }

    // Dummy method
    public void logEvent(String eventName, String... propStrings) {

    }

}
