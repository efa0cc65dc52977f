// Stand-in for the Facebook SDK's AppEventsLogger, whose only work is sending app events to
// Facebook's servers, which these machines cannot reach: it takes the events and sends nothing.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
    }
}
