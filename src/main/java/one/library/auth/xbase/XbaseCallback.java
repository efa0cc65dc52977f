/*
 * Result-or-Oauth2Exception callback for XbaseAuth's asynchronous token and push calls.
 */
package one.library.auth.xbase;

import one.library.auth.xbase.oauth.Oauth2Exception;

public interface XbaseCallback<T> {
    void onSuccess(T t);
    void onError(Oauth2Exception exception);
}
