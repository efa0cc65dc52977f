// Stand-in for dsbridge's DSBridgeLike (wendu.dsbridge, not served by any registry here): what the
// app's JS APIs (BaseJsApi) use of a bridge, be it a DWebView or a bridge on a plain WebView
// (DSBrdigeLikeImpl): calling the page's JS handlers, clearing the cache and being told when the
// page closes itself.
package wendu.dsbridge;

public interface DSBridgeLike {

    /** Calls the page's JS handler {@code method} with {@code args}; its answer goes to {@code handler}. */
    <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler);

    /** Calls the page's JS handler {@code method} with {@code args}, ignoring its answer. */
    void callHandler(String method, Object[] args);

    /** Asks the page whether it has the JS handler {@code handlerName}. */
    void hasJavascriptMethod(String handlerName, OnReturnValue<Boolean> existCallback);

    void disableJavascriptDialogBlock(boolean disable);

    /** Clears the web view's cache (and its disk files when {@code includeDiskFiles}). */
    void clearCache(boolean includeDiskFiles);

    void setJavascriptCloseWindowListener(JavascriptCloseWindowListener listener);

    /** Told when the page asks to close its window. */
    interface JavascriptCloseWindowListener {
        void onClose();
    }
}
