/*
 * Gives a bridge a lifetime scope. Context, web view and feature lookups go through the bridge and
 * return null once it is gone. Destroyable objects added with addLifecycleObject are destroyed
 * together with the wrapper. destroy only drops the wrapper's reference to the bridge; it does not
 * destroy the bridge. After that, isDestroyed reports true and evaluateJavascript is ignored.
 */
package com.xl.basic.web.jsbridge;

import android.content.Context;
import android.view.View;

import com.xl.basic.web.base.Destroyable;
import com.xl.basic.web.base.FeatureObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JsBridgeWrapper<T extends JsBaseBridge> implements Destroyable {
    private T mJsBridge;
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so a lifecycle object can remove itself from
     * the list while destroy is looping without a ConcurrentModificationException.
     */
    private List<Destroyable> mLifecycleObjects = new CopyOnWriteArrayList<>();

    public JsBridgeWrapper(T jsBridge) {
        mJsBridge = jsBridge;
    }

    public final T getJsBridge() {
        return mJsBridge;
    }

    protected final void setJsBridge(T bridge) {
        mJsBridge = bridge;
    }

    public final Context getContext() {
        return mJsBridge == null ? null : mJsBridge.getContext();
    }

    public final View getWebView() {
        return mJsBridge == null ? null : mJsBridge.getWebView();
    }

    @Override
    public boolean isDestroyed() {
        // True when there is no bridge at all, which includes every wrapper after destroy.
        return mJsBridge == null || mJsBridge.isDestroyed();
    }

    @Override
    public void destroy() {
        if (!mLifecycleObjects.isEmpty()) {
            for (Destroyable lifecycleObject : mLifecycleObjects) {
                lifecycleObject.destroy();
            }
            mLifecycleObjects.clear();
        }
        mJsBridge = null;
    }

    public void evaluateJavascript(JsExecutable jsExecutable) {
        if (jsExecutable != null && mJsBridge != null) {
            mJsBridge.evaluateJavascript(jsExecutable);
        }
    }

    public void addLifecycleObject(Destroyable lifecycleObject) {
        // Nulls are ignored, and duplicates too, judged by equals through contains.
        if (lifecycleObject != null && !mLifecycleObjects.contains(lifecycleObject)) {
            mLifecycleObjects.add(lifecycleObject);
        }
    }

    public void removeLifecycleObject(Destroyable lifecycleObject) {
        mLifecycleObjects.remove(lifecycleObject);
    }

    public <T extends FeatureObject> T getFeatureObject(String name) {
        return mJsBridge != null ? mJsBridge.getFeatureObject(name) : null;
    }
}
