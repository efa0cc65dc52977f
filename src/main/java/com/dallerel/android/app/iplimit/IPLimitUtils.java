/*
 * Asks the server whether the app may be used from the client's IP and, if not, blocks use with a
 * non-cancelable dialog whose only button kills the app. triggerCheckIp builds and queues the
 * request on a worker thread; a forbidden answer sets the application-wide
 * AppApplication.sIPLimited flag and posts showForceExitDialog to the main thread for the current
 * activity. Static fields mark a request in flight and remember which activity class already shows
 * the dialog, and reset clears the shown state and the flag. registerNetworkReceiver attaches a
 * NetworkChangeReceiver to connectivity-change broadcasts.
 */
package com.dallerel.android.app.iplimit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dallerel.android.R;
import com.dallerel.android.xlbasic.TPAuthApiUri;
import com.dallerel.android.xlbasic.XLAuthClientManager;
import com.dallerel.android.xlbasic.XLBasicLibrary;
import com.xl.basic.coreutils.android.AndroidUtil;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.network.thunderserver.request.AuthJsonRequestLike;

import org.cocos2dx.lua.AppApplication;
import org.json.JSONException;
import org.json.JSONObject;

public class IPLimitUtils {
    /**
     * Public; set to true only after builder.show() succeeds and set back to false by reset.
     */
    public static boolean isDLGShowed = false;
    public static final String TAG = IPLimitUtils.class.getSimpleName();
    /**
     * POST endpoint; the response's data.is_forbidden tells whether the client IP is blocked.
     */
    public static final String API_IP_LIMIT = "/api/user/v1/ip/detect";

    /**
     * The last dialog shown, kept so exitDialogIfNecessary can dismiss it; null when none is held.
     */
    private static Dialog sCurrentDialog = null;

    /**
     * Set on the worker thread just before the request is queued and cleared in both the success
     * and error callbacks.
     */
    private static boolean isRequesting = false;
    /**
     * Simple class name of the activity that last showed the dialog; showForceExitDialog returns
     * early when the current activity has the same name.
     */
    private static String sShownActivityName;

    /**
     * Reads the flag that a forbidden response sets; it stays true until reset.
     */
    public static boolean isIPLimited() {
        return AppApplication.sIPLimited;
    }

    public static void reset() {
        isDLGShowed = false;
        sShownActivityName = null;

        AppApplication.sIPLimited = false;
    }

    public static void registerNetworkReceiver(Context context) {
        NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
        // Registers for the connectivity-change broadcast by its action string.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(networkChangeReceiver, intentFilter);
    }

    public static void triggerCheckIp() {
        XLLog.d(TAG, "triggerCheckIp");

        // Returns early while an earlier request is still awaiting its response.
        if (isRequesting) {
            return;
        }

        XLThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                TPAuthApiUri checkIpURL = new TPAuthApiUri(IPLimitUtils.API_IP_LIMIT);

                JSONObject params = new JSONObject();
                try {
                    // Sends the channel id as the flavor field; a JSONException is only printed
                    // and the body is then sent without that field.
                    params.put("flavor", XLBasicLibrary.getChannelId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                isRequesting = true;

                AuthJsonRequestLike request = new AuthJsonRequestLike(
                        Request.Method.POST, checkIpURL, params.toString(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                XLLog.d(TAG, "response " + response);

                                isRequesting = false;
                                // A missing data object, or an is_forbidden that is absent or
                                // false, leaves sIPLimited as it was, so an allowed answer does
                                // not clear an earlier limit.
                                JSONObject jsonObject = response.optJSONObject("data");
                                if (jsonObject != null) {
                                    if (jsonObject.optBoolean("is_forbidden", false)) {
                                        AppApplication.sIPLimited = true;
                                        // Posted to the main handler so the dialog is built on the
                                        // main thread; if no activity is current when the task
                                        // runs, no dialog is shown.
                                        XLThreadPool.getMainHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Activity currentActivity = AppApplication.getCurrentActivity();
                                                if (currentActivity != null) {
                                                    showForceExitDialog(currentActivity);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        XLLog.d(TAG, "error ");
                        // Errors only clear the in-flight flag and leave the limit state as it
                        // was.
                        isRequesting = false;
                    }
                }
                );
                // Volley caching is turned off so each check reaches the server instead of
                // replaying an earlier answer.
                request.setShouldCache(false);
                XLAuthClientManager.getInstance().getClient().addRequest(request);
            }
        });
    }

    public static void showForceExitDialog(final Context context) {
        XLLog.d(TAG, "showForceExitDialog curShowActivity:" + sShownActivityName);
        Activity currentActivity = AppApplication.getCurrentActivity();

        // Skips a second dialog for the same activity class, e.g. when the check runs again on
        // each return to the foreground; a different activity class gets its own dialog.
        if (sShownActivityName != null
                && currentActivity != null
                && sShownActivityName.equals(currentActivity.getClass().getSimpleName())) {
            return;
        }

        // Contexts that are not activities get no dialog.
        if(context instanceof Activity) {
            if (AndroidUtil.isActivityFinishingOrDestroyed(context)) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Back presses and outside taps cannot dismiss it; the positive button is the only way
            // out and it calls AppApplication.killMyself.
            builder.setCancelable(false);
            builder.setMessage(context.getResources().getString(R.string.ip_limit_error));
            builder.setTitle(context.getResources().getString(R.string.ip_limit_title));
            builder.setPositiveButton(context.getResources().getString(R.string.ip_limit_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppApplication.killMyself();
                }
            });

            // If show() throws, the exception is swallowed and the shown state is left unchanged,
            // so a later call tries again.
            try {
                sCurrentDialog = builder.show();
                if (currentActivity != null) {
                    // Records the current activity's name, not the context's, which can differ if
                    // the caller passes a different activity.
                    sShownActivityName = currentActivity.getClass().getSimpleName();
                }
                isDLGShowed = true;
            } catch (Exception e) {

            }

        }
    }

    public static void exitDialogIfNecessary() {
        // Dismisses only the last dialog and leaves sShownActivityName and isDLGShowed set, so the
        // same activity class still gets no new dialog until reset.
        if (sCurrentDialog != null) {
            sCurrentDialog.dismiss();
            sCurrentDialog = null;
        }
    }
}
