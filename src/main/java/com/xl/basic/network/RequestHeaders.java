package com.xl.basic.network;

import com.xl.basic.network.thunderserver.protocol.RegionInfoHeaders;
import com.xl.basic.network.thunderserver.protocol.UserInfoHeaders;

import java.util.Map;

/** The headers interface to provide the header params for thunder server requests. */
public interface RequestHeaders extends UserInfoHeaders, RegionInfoHeaders {

    /** It's applied to whether an user has adult content open.
     * @return status of adult content.
     * */
    boolean isAdultContentOpen();

    /** It's applied to the timestamp of the first app launch
     * the returned '0' means the timestamp will not be applied in the request headers
     * @return timestamp of first launch */

    long getAppFirstLaunchTimestamp();

    /** It's applied to the date of the first app launch
     * the returned '' means this headers should not be applied in the request headers
     * @return date of the first launch.
     */
    String getAppFirstLaunchTime();

    /** when preparing the request headers, the customization of insertion of additional headers can be implemented by {@link #onAcquireRequestHeaders(Map)} */
    void onAcquireRequestHeaders(Map<String, String> headers);
}
