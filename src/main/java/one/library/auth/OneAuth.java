/*
 * Runs Google or Facebook sign-in for an Android Activity and reports the outcome through a
 * listener. signInWithCredential stores the credential and listener, then starts a
 * provider-specific login: a Google sign-in intent, or a Facebook login with a registered
 * callback. The host Activity must pass its own onActivityResult calls to this object's
 * onActivityResult, which routes them by the stored credential's type. Facebook results go through
 * the callback manager and a Graph request. Google results are read from the intent. Either way a
 * OneAuthResult goes to onSuccess, or onError or onCancel is called. A later sign-in replaces the
 * stored credential, listener and clients, and signOut picks its provider from that stored
 * credential.
 */
package one.library.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Oneauth manages the Google & Facebook authentication with a {@link OneAuthCredential}. Google sign in
 * does require an Activity to perform the sign in.
 */
public class OneAuth {
  /**
   * Google sign-in results are recognised only by this code in onActivityResult; any other code
   * for a Google credential is reported as a cancel.
   */
  private static final int REQUEST_CODE = 9001;
  private static final String TAG = "OneAuth";

  /**
   * Volatile so the double-checked locking in getInstance cannot hand another thread a reference
   * to a partly constructed object.
   */
  private static volatile OneAuth instance;

  /**
   * Created only by a Facebook sign-in; onActivityResult dereferences it whenever the stored
   * credential is a Facebook one.
   */
  private CallbackManager facebookCallbackManager;
  private OneAuthCredential oneAuthCredential;
  private OneAuthListener oneAuthListener;
  private GoogleSignInClient googleSignInClient;

  private OneAuth() {
  }

  /**
   * The outer null check avoids locking once the instance exists; the inner check stops two
   * threads that both passed the outer check from creating two instances.
   */
  public static OneAuth getInstance() {
    if (instance == null) {
      synchronized (OneAuth.class) {
        if (instance == null) {
          instance = new OneAuth();
        }
      }
    }
    return instance;
  }

  private volatile static boolean hasInit = false;


  /**
   * Signs in using a {@link OneAuthCredential}.
   *
   * @param activity        : {@link Activity}
   * @param oneAuthCredential : {@link OneAuthCredential}
   * @param oneAuthListener: {@link OneAuthListener}
   */
  public void signInWithCredential(Activity activity, OneAuthCredential oneAuthCredential, OneAuthListener oneAuthListener) {
    // Stored before branching because onActivityResult and signOut read them later; only the most
    // recent listener receives results.
    this.oneAuthCredential = oneAuthCredential;
    this.oneAuthListener = oneAuthListener;

    // start sign in
    if (oneAuthCredential instanceof GoogleAuthCredential) {
      // The same server client ID is used both to request an ID token and to request a server auth
      // code.
      GoogleSignInOptions googleSignInOption =
              new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                      .requestId()
                      .requestEmail()
                      .requestIdToken(((GoogleAuthCredential) oneAuthCredential).serverClientId)
                      .requestServerAuthCode(((GoogleAuthCredential) oneAuthCredential).serverClientId)
                      .build();

      googleSignInClient = GoogleSignIn.getClient(activity, googleSignInOption);
      Intent googleIntent = googleSignInClient.getSignInIntent();
      // The result comes back to the Activity's onActivityResult with REQUEST_CODE and has to be
      // forwarded to this object.
      activity.startActivityForResult(googleIntent, REQUEST_CODE);

    } else if (oneAuthCredential instanceof FacebookAuthCredential) {
      // The application ID is set before sdkInitialize so the SDK starts with it.
      FacebookSdk.setApplicationId(((FacebookAuthCredential) oneAuthCredential).facebookAppId);
      FacebookSdk.sdkInitialize(activity);

      // A fresh manager on each Facebook sign-in; onActivityResult forwards results only to the
      // newest one.
      facebookCallbackManager = CallbackManager.Factory.create();
      LoginManager fbLoginManager = LoginManager.getInstance();
      fbLoginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
      fbLoginManager.setAuthType("rerequest");
      fbLoginManager.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
        /**
         * Callback onSuccess.
         */
        @Override
        public void onSuccess(LoginResult loginResult) {
          // The fields parameter limits the Graph "me" response to these four fields; picture
          // comes back as a nested object.
          Bundle params = new Bundle();
          params.putString("fields", "id,name,email,picture");

          GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            /**
             * Callback onCompleted.
             */
            @Override
            public void onCompleted(JSONObject oResponse, GraphResponse response) {
              // With no JSON body the method returns without calling the listener, so the caller
              // gets no callback for this case.
              if (oResponse == null) {
                return;
              }
              AccessToken accessToken = loginResult.getAccessToken();
              OneAuthResult oneAuthResult = new OneAuthResult();
              oneAuthResult.setProvider_id(FacebookAuthProvider.PROVIDER_ID);
              oneAuthResult.setProvider_access_token(accessToken.getToken());
              HashMap<String, String> resultParam = new HashMap<>();
              try {
                resultParam.put("Id", oResponse.optString("id"));
                resultParam.put("DisplayName", oResponse.optString("name"));
                resultParam.put("Email", oResponse.optString("email"));
                // Picture is read as {"data":{"url":...}}; if it is missing, optString gives an
                // empty string and parsing throws, so Id, DisplayName and Email stay in the map
                // but PhotoUrl is absent.
                JSONObject picture = new JSONObject(oResponse.optString("picture"));
                JSONObject urlAvatar = new JSONObject(picture.optString("data"));
                resultParam.put("PhotoUrl", urlAvatar.optString("url"));
              } catch (JSONException ex) {
                ex.printStackTrace();
              }

              oneAuthResult.setProvider_params(resultParam);
              // Success is still reported when only the picture parsing failed.
              oneAuthListener.onSuccess(oneAuthResult);
            }
          });
          graphRequest.setParameters(params);
          graphRequest.executeAsync();
        }

        /**
         * Callback onCancel.
         */
        @Override
        public void onCancel() {
          oneAuthListener.onCancel();
        }

        /**
         * Callback onError.
         */
        @Override
        public void onError(FacebookException error) {
          Log.e(TAG, "OneAuth: FacebookException");
          error.printStackTrace();
          // After an authorization error the current Facebook session, if any, is logged out
          // before the error is reported.
          if (error instanceof FacebookAuthorizationException) {
            if (AccessToken.getCurrentAccessToken() != null) {
              LoginManager.getInstance().logOut();
            }
          }

          // Facebook errors always use code "50102" with the SDK's message.
          oneAuthListener.onError(new OneAuthException("50102", error.getMessage()));
        }
      });
    }

  }

  /**
   * Sign out by invoking this.
   */
  public void signOut() {
    // No sign-in has been started through this object, so there is nothing to sign out of.
    if (null == oneAuthCredential) {
      return;
    }
    // The Google client exists only after a Google sign-in, hence the null check.
    if (oneAuthCredential instanceof GoogleAuthCredential && googleSignInClient != null) {
      googleSignInClient.signOut();
    } else if (oneAuthCredential instanceof FacebookAuthCredential) {
      LoginManager fbLoginManager = LoginManager.getInstance();
      fbLoginManager.logOut();
    } else {
      Log.d(TAG, "signOut: " + oneAuthCredential.getProvider());
    }
  }

  /**
   * onActivityResult.
   *
   * @param requestCode : int code
   * @param resultCode  : int code
   * @param data        : {@link Intent}
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Without a listener no sign-in has been started here, so the result is ignored.
    if (oneAuthListener == null) {
      return;
    }
    if (oneAuthCredential instanceof FacebookAuthCredential) {
      facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    } else if (oneAuthCredential instanceof GoogleAuthCredential) {
      if (requestCode == REQUEST_CODE) {
        // Start an async operation to resolve the account.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
          // Signed in successfully
          GoogleSignInAccount googleSignInAccount = task.getResult(ApiException.class);
          OneAuthResult oneAuthResult = new OneAuthResult();
          oneAuthResult.setProvider_id(GoogleAuthProvider.PROVIDER_ID);

          // An account without an ID token is treated as a failure with code "50101" and no
          // success callback.
          if (googleSignInAccount != null && googleSignInAccount.getIdToken() != null) {
            oneAuthResult.setProvider_id_token(googleSignInAccount.getIdToken());

            // extra params
            HashMap<String, String> extraParams = new HashMap<>();
            extraParams.put("Id", googleSignInAccount.getId());
            extraParams.put("DisplayName", googleSignInAccount.getDisplayName());
            extraParams.put("Email", googleSignInAccount.getEmail());
            // A missing photo is stored as the literal text "null", not as a null value.
            extraParams.put("PhotoUrl", googleSignInAccount.getPhotoUrl() == null ? "null" : googleSignInAccount.getPhotoUrl().toString());

            oneAuthResult.setProvider_params(extraParams);
          } else {
            oneAuthListener.onError(new OneAuthException("50101", "GoogleSignInAccount is null reference"));
            return;
          }

          Log.d(TAG, "OneAuth: " + oneAuthResult.getProvider_id());

          // success signin
          oneAuthListener.onSuccess(oneAuthResult);
        } catch (ApiException e) {
          Log.e(TAG, "OneAuth: GoogleException");
          e.printStackTrace();
          // A user cancel maps to onCancel; any other status appends the numeric status to
          // "50101", e.g. status 7 gives "501017".
          if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
            oneAuthListener.onCancel();
          } else {
            oneAuthListener.onError(new OneAuthException("50101" + e.getStatusCode(), e.getMessage()));
          }
        }
      } else {
        // A different request code is reported as a cancel, not ignored.
        oneAuthListener.onCancel();
      }
    } else {
      // A credential that is neither Google nor Facebook is reported as a cancel.
      oneAuthListener.onCancel();
    }
  }

}
