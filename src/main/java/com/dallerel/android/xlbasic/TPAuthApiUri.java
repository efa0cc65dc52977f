package com.dallerel.android.xlbasic;

import com.xl.basic.network.ThunderNetworkClient;
import com.xl.basic.network.thunderserver.request.AuthApiUri;

/**
 * An API path ("/api/...") resolved against the current product API host of the teenpatti
 * client; full URLs stay as they are.
 */
public class TPAuthApiUri extends AuthApiUri {

    public TPAuthApiUri(String uri) {
        // Uses the resolver of the "teenpatti" client, so the host follows that client's API host.
        super(uri, ThunderNetworkClient.getClientOf("teenpatti").getApiUriResolver());
    }
}
