package one.library.auth;

/**
 * Helper representation a {@link OneAuthCredential} to initialize {@link OneAuth#signInWithCredential(Activity, OneAuthCredential, OneAuthListener)} .
 */
public class GoogleAuthCredential extends OneAuthCredential {
  /**
   * Used as both the ID-token audience and the server auth code client when building
   * GoogleSignInOptions.
   */
  public String serverClientId;

  /**
   * Package-private, so outside this package a Google credential is only obtained through
   * GoogleAuthProvider.getCredential.
   */
  GoogleAuthCredential(String serverClientId) {

    this.serverClientId = serverClientId;
  }

  @Override
  public OneAuthCredential getCredential() {
    return this;
  }

  @Override
  public String getProvider() {
    return GoogleAuthProvider.PROVIDER_ID;
  }
}
