/*
 * Wraps a ValueCallback so it is called at most once: the first value received, or a cancel call,
 * drops the wrapped callback, and any later value is ignored.
 */
package com.xl.basic.web.jsbridge;

import android.webkit.ValueCallback;

public class OnceValueCallback<T> implements ValueCallback<T> {
  private ValueCallback<T> mCallback;

  public OnceValueCallback(ValueCallback<T> callback) {
    mCallback = callback;
  }

  public void cancel() {
    mCallback = null;
  }

  @Override
  public final void onReceiveValue(T data) {
    ValueCallback<T> callback = mCallback;
    mCallback = null;
    if (callback != null) {
      callback.onReceiveValue(data);
    }
  }

  /**
   * A null callback gives null rather than an empty wrapper.
   */
  public static <T> OnceValueCallback<T> wrap(ValueCallback<T> callback) {
    return callback == null ? null : new OnceValueCallback<T>(callback);
  }
}
