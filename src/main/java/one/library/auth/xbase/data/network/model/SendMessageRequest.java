/*
 * Gson body with three string fields, each serialized under the name given in its annotation. Only
 * setters exist, so the object is filled in and then handed to Gson as is.
 */
package one.library.auth.xbase.data.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a push message: its subject, type and Base64 data.
 */
public class SendMessageRequest {

    @SerializedName("subject")
    @Expose
    private String subject;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("data")
    @Expose
    private String data;

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setData(String data) {
        this.data = data;
    }
}
