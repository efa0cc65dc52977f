/*
 * Routes calls from page script to an ordered list of JsInterface handlers and stops at the first
 * handler that returns true, so list order sets priority. An asynchronous message that no handler
 * accepts gets an error callback, while an unaccepted synchronous one only reports false. The
 * nested WebViewWrapper adapts a plain WebView to JsWebView, so either kind of view can host the
 * bridge. onDestroy destroys and drops every registered handler before the base class tears down.
 */
package com.xl.basic.web.jsbridge;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;

public abstract class JsInterfaceBridgeImpl extends JsBaseBridge {

    /**
     * Both dispatch loops and isMessageSupported walk this list front to back, so earlier entries
     * see each message first.
     */
    private ArrayList<JsInterface<?>> mInterfaces=new ArrayList<>();

    public JsInterfaceBridgeImpl(Context context) {
        super(context);
    }

    public JsInterfaceBridgeImpl(Context context, JsWebView webView) {
        super(context, webView);
    }

    public JsInterfaceBridgeImpl(Context context, WebView webView) {
        // Wraps the plain WebView so the base class always receives a JsWebView.
        this(context, new WebViewWrapper(webView));
    }

    public void addInterface(JsInterface<?> jsInterface) {
        mInterfaces.add(jsInterface);
    }

    public void addInterfaceAtFirst(JsInterface<?> jsInterface) {
        // Inserting at index 0 lets this handler win over every handler added before it.
        mInterfaces.add(0, jsInterface);
    }

    @Override
    public boolean handleJsMessage(JsMessage message) {
        // Stays false when no interfaces are registered, which sends the message to
        // handleNotSupportJsMessage.
        boolean handleResult = false;
        for (JsInterface<?> jsInterface: mInterfaces) {
            handleResult = jsInterface.handleJsMessage(message);
            if (handleResult) {
                break;
            }
        }
        if (!handleResult) {
            handleNotSupportJsMessage(message);
        }
        return handleResult;
    }

    protected boolean handleSyncMessage(JsSyncMessage syncMessage) {
        boolean handleResult = false;
        for (JsInterface<?> jsInterface: mInterfaces) {
            handleResult = jsInterface.handleSyncMessage(syncMessage);
            if (handleResult) {
                break;
            }
        }
        return handleResult;
    }

    protected void handleNotSupportJsMessage(JsMessage message) {
        // Only a message with a callback id gets a reply; a message named foo gets error code 1
        // with the text Not support method foo.
        if (!JsUtils.isUndefinedOrNull(message.callback)) {
            JsCallback callback = JsCallback.buildErrorCallback(message.callback, 1,
                    "Not support method " + message.name);
            evaluateJsCallback(callback);
        }
    }

    @Override
    public boolean isMessageSupported(String message) {
        for (JsInterface<?> jsInterface: mInterfaces) {
            if (jsInterface.isMessageSupported(message)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Handlers are destroyed before the list is cleared and before super.onDestroy runs, so
        // the host is not yet torn down while they release.
        for (JsInterface<?> jsInterface: mInterfaces) {
            jsInterface.destroy();
        }
        mInterfaces.clear();
        super.onDestroy();
    }

    public static class WebViewWrapper implements JsWebView {

        private WebView mWebView;

        public WebViewWrapper(WebView webView) {
            mWebView = webView;
        }

        @Override
        public View getView() {
            return mWebView;
        }

        @Override
        public void loadUrl(String s) {
            // Every method of the wrapper does nothing when the wrapped view is null, and getUrl
            // then returns null.
            if (mWebView == null) {
                return;
            }
            if (s.startsWith("javascript:")) {
                // From API 19 a javascript: URL runs through evaluateJavascript with the scheme
                // stripped, so javascript:foo() runs foo(); a bare javascript: with no script
                // after it is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String js = s.substring("javascript:".length());
                    if (!TextUtils.isEmpty(js)) {
                        mWebView.evaluateJavascript(js, null);
                    }
                } else {
                    // A NullPointerException thrown from inside WebView.loadUrl is swallowed so
                    // the caller does not crash.
                    try {
                        mWebView.loadUrl(s);
                    } catch (NullPointerException e) {
                        // ignored
                    }
                }
            } else {
                try {
                    mWebView.loadUrl(s);
                } catch (NullPointerException e) {
                    // ignored
                }
            }
        }

        @Override
        public String getUrl() {
            return mWebView != null ? mWebView.getUrl() : null;
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> callback) {
            if (mWebView != null) {
                mWebView.evaluateJavascript(script, callback);
            }
        }
    }
}
