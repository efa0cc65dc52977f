/*
 * Callback that receives an activity together with an app status code.
 */
package com.xl.basic.router.business.app;

import android.app.Activity;

public interface AppStatusChangeListener {
    void onStatusChange(Activity activity, @AppStatus int status);
}
