/*
 * OkHttp interceptor that resends a request while the answer has a non-2xx status, up to a fixed
 * number of extra attempts. If a call throws IOException, it reports the request and last response
 * through the XbaseAuth error reporter. It then makes one more attempt, and any failure of that
 * attempt propagates to the caller.
 */
package one.library.auth.xbase.data.network.Interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import one.library.auth.xbase.XbaseAuth;
import one.library.auth.xbase.model.ReportException;
import one.library.auth.xbase.utils.ErrorReporter;
import one.library.logger.Logger;

public class RetryInterceptor implements Interceptor {

    // 重试次数
    private int maxRetry;

    public RetryInterceptor(int retryCount) {
        this.maxRetry = retryCount;
    }

    /**
     * 重试机制
     *
     * @param chain 拦截器链
     * @return Response
     * @throws IOException IO异常
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        int retryNum = 0;
        IOException io = null;
        try {
            response = chain.proceed(request);
            while (!response.isSuccessful() && retryNum < maxRetry) {
                Logger.debug("XbaseAuth", "unSuccessful retryNum:" + retryNum);
                retryNum++;
                // Each failed response is closed before the next proceed so its connection and
                // body are released.
                response.close();
                response = chain.proceed(request);
            }
            return response;
        } catch (IOException e) {
            io = e;
        }
        ErrorReporter errorReporter = XbaseAuth.getInstance().getErrorReporter();
        if (errorReporter != null) {
            ReportException reportException = new ReportException(io);
            reportException.addRequest(request);
            reportException.addExtrasItem("url", request.method() + " " + request.url());
            reportException.addResponse(response);
            errorReporter.report(reportException);
        }
        io.printStackTrace();
        Logger.debug("XbaseAuth", "IOException retryNum:" + retryNum);
        response = chain.proceed(request);
        return response;
    }
}
