package one.library.auth;

/**
 * A failed provider sign-in: a code naming the failing step ("50101"...) and a message.
 */
public class OneAuthException extends Exception {

  /**
   * Fixed at construction; it is null if the caller passes null.
   */
  private final String code;

  public OneAuthException(String code, String message) {
    super(message);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
