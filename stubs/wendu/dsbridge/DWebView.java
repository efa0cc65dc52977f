// Stand-in for dsbridge's DWebView (wendu.dsbridge, not served by any registry here): a real
// WebView that carries a dsbridge (DSBrdigeLikeImpl, registered in the page as "_dsbridge"), so
// the JS API objects added with addJavascriptObject can be called by the page by name, and the
// page's JS handlers by native code. The protocol is described in DSBrdigeLikeImpl.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

public class DWebView extends WebView implements DSBridgeLike {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final DSBrdigeLikeImpl mBridge = new DSBrdigeLikeImpl() {
        @Override
        public Context getContext() {
            return DWebView.this.getContext();
        }

        @Override
        public void evaluateJavascript(String script) {
            runOnMainThread(() -> DWebView.this.evaluateJavascript(script, null));
        }

        @Override
        public void clearCache(boolean includeDiskFiles) {
            DWebView.this.clearCache(includeDiskFiles);
        }

        @Override
        protected void runOnMainThread(Runnable runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                mMainHandler.post(runnable);
            }
        }
    };

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mBridge.addInternalJavascriptObject();
        addJavascriptInterface(new DSBrdigeLikeImpl.InnerJavascriptInterface(mBridge), "_dsbridge");
    }

    /** Makes the @JavascriptInterface methods of {@code object} callable by the page as "namespace.method". */
    public void addJavascriptObject(Object object, String namespace) {
        mBridge.addJavascriptObject(object, namespace);
    }

    public void removeJavascriptObject(String namespace) {
        mBridge.removeJavascriptObject(namespace);
    }

    @Override
    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        mBridge.callHandler(method, args, handler);
    }

    @Override
    public void callHandler(String method, Object[] args) {
        mBridge.callHandler(method, args);
    }

    public <T> void callHandler(String method, OnReturnValue<T> handler) {
        mBridge.callHandler(method, null, handler);
    }

    @Override
    public void hasJavascriptMethod(String handlerName, OnReturnValue<Boolean> existCallback) {
        mBridge.hasJavascriptMethod(handlerName, existCallback);
    }

    @Override
    public void disableJavascriptDialogBlock(boolean disable) {
        mBridge.disableJavascriptDialogBlock(disable);
    }

    @Override
    public void setJavascriptCloseWindowListener(JavascriptCloseWindowListener listener) {
        mBridge.setJavascriptCloseWindowListener(listener);
    }

    /** Marks a WebChromeClient that handles file choosing itself (the app's OneChromeClient). */
    public interface FileChooser {
    }
}
