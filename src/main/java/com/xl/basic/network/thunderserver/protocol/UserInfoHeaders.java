/*
 * Supplies the login token and user id sent as the Session-Id and User-Id headers.
 */
package com.xl.basic.network.thunderserver.protocol;

public interface UserInfoHeaders {

    String getLoginToken();

    String getUserId();

}
