/*
 * Wraps a request's state (loading, success or failure) together with its code, message and data.
 * The static factories build it, and handle later dispatches it to a callback. response maps a
 * server envelope onto success or failure, and handle turns a success without data into a failure.
 */
package one.library.network.resolver;

/**
 * 通用的网络请求返回包装类
 */
public class Resource<T> {


    /**
     * Holds one of the Status constants; handle may change it from SUCCESS to FAILURE.
     */
    private int mStatus;
    private boolean mHasDeal;
    private int mCode;
    private T mData;
    private String mMessage;

    public Resource(@Status int status,boolean hasDeal, int code, T data, String message) {
        mStatus = status;
        mData = data;
        mHasDeal = hasDeal;
        mCode = code;
        mMessage = message;
    }

    /**
     * Leaves hasDeal false, code 0 and message null.
     */
    public Resource(@Status int status, T data) {
        mStatus = status;
        mData = data;
    }

    public Resource(@Status int status,boolean hasDeal, int code, String message) {
        mStatus = status;
        mHasDeal = hasDeal;
        mCode = code;
        mMessage = message;
    }

    /**
     * 返回LOADING的包装类
     * @param <T>
     * @return
     */
    public static <T> Resource<T> loading() {
        return new Resource<>(Status.LOADING, null);
    }

    public static <T> Resource<T> loading(T data) {
        return new Resource<>(Status.LOADING, data);
    }

    /**
     * 返回SUCCESS的包装类
     * @param data 当数据为NULL的时候回调FAILURE
     * @param <T>
     * @return
     */
    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data);
    }

    /**
     * 返回SUCCESS或者FAILURE的包装类
     * @param resp
     * @param <T>
     * @return
     */
    public static <T> Resource<T> response(AbsBaseResp<T> resp) {
        if (resp != null) {
            if (resp.isSuccess()) {
                return new Resource<>(Status.SUCCESS, false, resp.getCode(), resp.getData(), resp.getMessage());
            } else {
                // Server-reported failures are marked hasDeal false, because no interceptor runs
                // on this path.
                return new Resource<>(Status.FAILURE, false, resp.getCode(), resp.getData(), resp.getMessage());
            }
        }

        // A null envelope becomes a failure with code -1 and no message or data.
        return new Resource<>(Status.FAILURE, false, ApiError.UNKONWN_CODE, null, null);
    }

    /**
     * 返回FAILURE的包装类
     * @param hasDeal is deal
     * @param code 状态码
     * @param msg 消息
     * @param <T>
     * @return
     */
    public static <T> Resource<T> failure(boolean hasDeal, int code, String msg) {
        return new Resource<>(Status.FAILURE, hasDeal, code, msg);
    }

    /**
     * Calls exactly one of onSuccess, onFailure or onLoading, then calls onCompleted unless the
     * status is LOADING. An unrecognised status calls only onCompleted.
     */
    public void handle(OnHandleCallback<T> onHandleCallback) {

        switch (mStatus) {
            case Status.SUCCESS:
                if (mData != null) {
                    onHandleCallback.onSuccess(mData);
                } else {
                    // A success with null data is reported as a failure and the status stays
                    // FAILURE. For success(null), the first handle reports (false, -1, null), but
                    // a second call takes the FAILURE branch with the stored values (false, 0,
                    // null).
                    mStatus = Status.FAILURE;
                    onHandleCallback.onFailure(false, ApiError.UNKONWN_CODE, null);
                }
                break;
            case Status.FAILURE:
                onHandleCallback.onFailure(mHasDeal, mCode, mMessage);
                break;
            case Status.LOADING:
                onHandleCallback.onLoading();
                break;
        }

        // Loading is not terminal, so onCompleted fires only after success or failure.
        if (mStatus != Status.LOADING) {
            onHandleCallback.onCompleted();
        }
    }

    @Override
    public String toString() {
        return "Resource{" +
                "status=" + mStatus +
                ", hasDeal=" + mHasDeal +
                ", code=" + mCode +
                ", message='" + mMessage + '\'' +
                ", data=" + mData +
                '}';
    }

    public interface OnHandleCallback<T> {

        void onSuccess(T data);

        void onLoading();

        void onCompleted();

        void onFailure(boolean hasDeal, int code, String msg);
    }
}
