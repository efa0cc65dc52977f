package one.library.auth;

/**
 * Facebook helper implementation of {@link OneAuthCredential} for {@link OneAuthCredential}.
 */
public class FacebookAuthProvider {

  /**
   * Also stored in OneAuthResult.provider_id for results produced by a Facebook sign-in.
   */
  public static final String PROVIDER_ID = "facebook.com";

  /**
   * @param facebookAppId : your facebook application ID
   * @return {@link OneAuthCredential}
   */
  public static OneAuthCredential getCredential(String facebookAppId) {
    // Each call builds a new credential; nothing is cached or checked, so a null app ID is passed
    // through.
    return new FacebookAuthCredential(facebookAppId);
  }
}
