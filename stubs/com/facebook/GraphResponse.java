// Stand-in for the Facebook SDK's GraphResponse (Facebook's servers cannot be reached here): handed
// to a GraphRequest's callback next to the JSON object the stand-in request answers with.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
