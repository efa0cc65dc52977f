package one.library.auth;

/**
 * Helper representation a {@link OneAuthCredential} to initialize {@link OneAuth#signInWithCredential(Activity, OneAuthCredential, OneAuthListener)} .
 */
public class FacebookAuthCredential extends OneAuthCredential {
  /**
   * Read by OneAuth.signInWithCredential, which passes it to FacebookSdk.setApplicationId before
   * the SDK is initialized.
   */
  public String facebookAppId;

  public FacebookAuthCredential(String facebookAppId) {
    this.facebookAppId = facebookAppId;
  }


  @Override
  public OneAuthCredential getCredential() {
    return this;
  }

  @Override
  public String getProvider() {
    return FacebookAuthProvider.PROVIDER_ID;
  }

}
