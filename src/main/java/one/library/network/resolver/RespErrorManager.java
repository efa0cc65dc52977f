/*
 * Process-wide singleton holding two things. The first is the error interceptors that
 * RespTransformer calls on a failed response. The second is the handler the base observers use to
 * map throwables to a code and message.
 */
package one.library.network.resolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 返回拦截器管理类
 */
public class RespErrorManager {

    private List<RespErrorInterceptor> mRespErrorInterceptorList;
    private IApiExceptHandler mExceptHandle;

    private RespErrorManager() {
        mRespErrorInterceptorList = Collections.synchronizedList(new ArrayList<RespErrorInterceptor>());
    }

    public static RespErrorManager getInstance() {
        return RespErrorManager.RespManagerHolder.sInstance;
    }

    public RespErrorManager addRespErrorInterceptor(RespErrorInterceptor interceptor) {
        // Duplicates by equals are ignored, so adding the same interceptor twice registers it
        // once.
        if (!mRespErrorInterceptorList.contains(interceptor)) {
            mRespErrorInterceptorList.add(interceptor);
        }
        return this;
    }

    public RespErrorManager removeRespErrorInterceptor(RespErrorInterceptor interceptor) {
        if (mRespErrorInterceptorList.contains(interceptor)) {
            mRespErrorInterceptorList.remove(interceptor);
        }
        return this;
    }

    public RespErrorManager setApiExceptHandler(IApiExceptHandler handler) {
        mExceptHandle = handler;
        return this;
    }

    /**
     * Returns the live list, not a copy; RespTransformer iterates it directly.
     */
    public List<RespErrorInterceptor> getRespErrorInterceptorList() {
        return mRespErrorInterceptorList;
    }


    IApiExceptHandler getExceptApiHandle() {
        // Created lazily; passing null to setApiExceptHandler falls back to a new default handler
        // on the next call.
        if (mExceptHandle == null) {
            mExceptHandle = new DefaultApiExceptHandler();
        }

        return mExceptHandle;
    }


    /**
     * The holder class defers creating the instance until getInstance first runs, and class
     * initialization makes that creation happen once.
     */
    private static class RespManagerHolder {
        private static RespErrorManager sInstance = new RespErrorManager();
    }

}
