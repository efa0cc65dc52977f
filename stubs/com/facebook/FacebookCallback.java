// Stand-in for the Facebook SDK's FacebookCallback (Facebook's servers cannot be reached here): the
// outcome of a login, as the stand-in LoginManager delivers it.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
