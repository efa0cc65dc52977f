package one.library.auth;

/**
 * Represents credentials specific to a Provider .
 */
public abstract class OneAuthCredential {

  /**
   * Package-private, so credential types can only be defined in this package.
   */
  OneAuthCredential() {

  }

  /**
   * @return {@link OneAuthCredential}
   */
  public abstract OneAuthCredential getCredential();

  /**
   *
   * @return provider {@link String}
   */
  public abstract String getProvider();

}
