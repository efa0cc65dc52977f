/*
 * A bridge base that answers synchronous js reads in three steps. A client_url call goes to
 * JsCallClientUrl, a sync method name is offered to handleSyncMessage, and anything else falls
 * through to JsInterfaceAppBase. It also holds a request client and an app custom object that are
 * set from outside.
 */
package com.xl.basic.web.webview.core;

import android.content.Context;

import com.xl.basic.appcustom.base.IAppCustomBase;
import com.xl.basic.network.auth.internal.RequestClientBase;
import com.xl.basic.web.jsbridge.JsInterfaceBridgeImpl;
import com.xl.basic.web.jsbridge.JsSyncMessage;
import com.xl.basic.web.jsbridge.JsWebView;

public abstract class JsAppBridge extends JsInterfaceBridgeImpl {
    private RequestClientBase  mRequestClient;
    private IAppCustomBase     mAppCustomBase;
    /**
     * Created with the bridge; setJsCallClientUrl can replace it, and a null value sends
     * client_url calls on to the later steps.
     */
    private JsCallClientUrl    mJsCallClientUrl = new JsCallClientUrl();

    public JsAppBridge(Context context) {
        super(context);
    }

    public JsAppBridge(Context context, JsWebView jsWebView) {
        super(context, jsWebView);
    }

    public RequestClientBase getRequestClient() {
        return mRequestClient;
    }

    public void setRequestClient(RequestClientBase mRequestClient) {
        this.mRequestClient = mRequestClient;
    }

    public IAppCustomBase getAppCustomBase() {
        return mAppCustomBase;
    }

    public void setAppCustomBase(IAppCustomBase mAppCustomBase) {
        this.mAppCustomBase = mAppCustomBase;
    }

    public void setJsCallClientUrl(JsCallClientUrl jsCallClientUrl) {
        this.mJsCallClientUrl = jsCallClientUrl;
    }

    @Override
    public String readResultContent(String method, String extenalParams) {
        if (JsCallClientUrl.CALL_TYPE.equals(method) && mJsCallClientUrl != null) {
            // js call client 的 url实例
            return mJsCallClientUrl.readUrl(extenalParams);
        }

        if (JsSyncMessage.isJsSyncMethodName(method)) {
            JsSyncMessage syncMessage = new JsSyncMessage(method, extenalParams);
            // A false return, or a method name that is not a sync one, goes on to
            // JsInterfaceAppBase; a handled message with a null result reads as an empty string.
            if (handleSyncMessage(syncMessage)) {
                // 本地方法
                return syncMessage.getResult() == null ? "" : String.valueOf(syncMessage.getResult());
            }
        }
        return JsInterfaceAppBase.readResultContent(method, extenalParams);
    }

}
