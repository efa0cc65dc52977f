package one.library.auth;

/**
 * Google helper implementation of {@link OneAuthCredential} for {@link OneAuthCredential}.
 */
public class GoogleAuthProvider {

  /**
   * Also stored in OneAuthResult.provider_id for results produced by a Google sign-in.
   */
  public static final String PROVIDER_ID = "google.com";

  /**
   * No instances; only the static factory and constant are used.
   */
  private GoogleAuthProvider(){}

  /**
   * @param serverClientId : your google server client ID
   * @return {@link OneAuthCredential}
   */
  public static OneAuthCredential getCredential(String serverClientId) {
    return new GoogleAuthCredential(serverClientId);
  }

}
