/*
 * Unwraps a Single of a response envelope into its payload. The request runs on the IO scheduler
 * and a success yields the data. A failure runs every registered interceptor and then errors with
 * ApiError. Results are delivered on the Android main thread.
 */
package one.library.network.resolver;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import one.library.network.util.VoidObject;

/**
 *
 * 返回结果转化为只返回data数据
 *
 */
public class RespTransformer<T> implements SingleTransformer<AbsBaseResp<T>, T> {

    public static <R> RespTransformer<R> newInstance() {
        return new RespTransformer<>();
    }

    private RespTransformer() {
    }

    @Override
    public SingleSource<T> apply(Single<AbsBaseResp<T>> upstream) {
        return upstream
                .subscribeOn(Schedulers.io())
                .map(new Function<AbsBaseResp<T>, T>() {
                    @Override
                    public T apply(AbsBaseResp<T> resp) throws Exception {
                        if (resp.isSuccess()) {
                            if (resp.getData() != null) {
                                return resp.getData();
                            } else {
                                //如果get请求返回的list为null，则赋值为空list
                                Type type = ((ParameterizedType) resp.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                                Class clazz;
                                if (type instanceof Class)
                                    clazz = (Class<?>) type;
                                else clazz = (Class<?>) ((ParameterizedType) type).getRawType();
                                // A null List becomes an empty list and a VoidObject payload
                                // becomes its shared instance; any other type keeps its null data.
                                if (clazz == List.class && resp.getData() == null) {
                                    resp.setData((T) Collections.emptyList());
                                } else if (clazz == VoidObject.class) {
                                    resp.setData((T) VoidObject.getInstance());
                                }
                                // you only need to get the first class in the generic
                                return resp.getData();
                            }
                        }

                        //表示是否已经拦截处理过
                        boolean hasDeal = false;

                        // Every interceptor runs, even after one returns true. For example,
                        // answers of false, true, false call all three and leave hasDeal true.
                        for (RespErrorInterceptor interceptor : RespErrorManager.getInstance().getRespErrorInterceptorList()) {
                            if (interceptor.onRespError(resp.getCode(), resp.getMessage())) {
                                hasDeal = true;
                            }
                        }

                        // Thrown inside map, this reaches subscribers as onError, where the base
                        // observers read its code and hasDeal.
                        throw new ApiError(hasDeal, resp.getCode(), resp.getMessage());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

}
