/*
 * Holds the data a provider returned after sign-in: provider ID, tokens, optional client and
 * redirect values, and a string map of profile fields. It also renders that data as JSON or as a
 * readable string. Setters store the given references as they are.
 */
package one.library.auth;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Oneauth result .
 */
public class OneAuthResult {
  private String client_id;
  private String provider_id;
  private String provider_redirect_uri;
  private String provider_code;
  private String provider_access_token;
  private String provider_id_token;
  private Map<String, String> provider_params;

  public String getClient_id() {
    return this.client_id;
  }

  public void setClient_id(String client_id) {
    this.client_id = client_id;
  }

  public String getProvider_id() {
    return this.provider_id;
  }

  public void setProvider_id(String provider_id) {
    this.provider_id = provider_id;
  }

  public String getProvider_redirect_uri() {
    return this.provider_redirect_uri;
  }

  public void setProvider_redirect_uri(String provider_redirect_uri) {
    this.provider_redirect_uri = provider_redirect_uri;
  }

  public String getProvider_code() {
    return this.provider_code;
  }

  public void setProvider_code(String provider_code) {
    this.provider_code = provider_code;
  }

  public String getProvider_access_token() {
    return this.provider_access_token;
  }

  public void setProvider_access_token(String provider_access_token) {
    this.provider_access_token = provider_access_token;
  }

  public String getProvider_id_token() {
    return this.provider_id_token;
  }

  public void setProvider_id_token(String provider_id_token) {
    this.provider_id_token = provider_id_token;
  }

  public Map<String, String> getProvider_params() {
    return this.provider_params;
  }

  public void setProvider_params(Map<String, String> provider_params) {
    this.provider_params = provider_params;
  }

  /**
   * provider_params must be set before calling this; a null map throws NullPointerException, which
   * the JSONException handler does not catch. For provider_id "google.com" and params {Id: "42"}
   * the output is {"client_id":null,"provider_id":"google.com",…,"provider_params":{"Id":"42"}}.
   */
  public String toJson() {
    String result;
    try {
      JSONStringer provider_param = new JSONStringer().object();
      for (String key : provider_params.keySet()) {
        provider_param.key(key).value(provider_params.get(key));
      }
      provider_param.endObject();

      JSONStringer js = new JSONStringer();
      js.object();
      js.key("client_id").value(client_id)
          .key("provider_id").value(provider_id)
          .key("provider_redirect_uri").value(provider_redirect_uri)
          .key("provider_code").value(provider_code)
          .key("provider_access_token").value(provider_access_token)
          .key("provider_id_token").value(provider_id_token);
      // Params are written as a nested object under "provider_params", in the map's own iteration
      // order.
      js.key("provider_params");
      js.object();
      for (String key : provider_params.keySet()) {
        js.key(key).value(provider_params.get(key));
      }
      js.endObject();

      // Closes the outer object opened above; the inner one was already closed, so the braces
      // balance.
      result = js.endObject().toString();
    } catch (JSONException e) {
      e.printStackTrace();
      // Any JSON building error yields an empty object instead of a partial string.
      result = "{}";
    }

    return result;
  }

  @Override
  public String toString() {
    // The params map is printed through its own toString, and tokens are printed as they are.
    return "OneAuthResult{" +
        "client_id='" + client_id + '\'' +
        ", provider_id='" + provider_id + '\'' +
        ", provider_redirect_uri='" + provider_redirect_uri + '\'' +
        ", provider_code='" + provider_code + '\'' +
        ", provider_access_token='" + provider_access_token + '\'' +
        ", provider_id_token='" + provider_id_token + '\'' +
        ", provider_params=" + provider_params +
        '}';
  }
}
