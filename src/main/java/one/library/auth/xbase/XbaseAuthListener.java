/*
 * Callbacks of XbaseAuth.signInWithCredential: start, credentials, cancel or error.
 */
package one.library.auth.xbase;

import one.library.auth.xbase.model.XbaseCredentials;

public interface XbaseAuthListener {
    void onStart();
    void onSuccess(XbaseCredentials xbaseCredentials);
    void onCancel();
    void onError(XbaseAuthException xbaseAuthException);
}
