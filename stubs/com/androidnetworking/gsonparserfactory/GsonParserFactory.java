// Stand-in for Fast Android Networking's GsonParserFactory (not served by any registry here): holds
// the Gson that the stand-in requests use to turn objects into parameters and bodies into objects.
package com.androidnetworking.gsonparserfactory;

import com.google.gson.Gson;

public class GsonParserFactory {

    private final Gson mGson;

    public GsonParserFactory() {
        this(new Gson());
    }

    public GsonParserFactory(Gson gson) {
        mGson = gson;
    }

    /** The Gson the stand-in requests parse with. */
    public Gson getGson() {
        return mGson;
    }
}
