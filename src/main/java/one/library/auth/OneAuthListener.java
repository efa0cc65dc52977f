package one.library.auth;

/**
 * The OneAuthListener needs to be implemented for each sign-in request.
 */
public interface OneAuthListener {

  /**
   * Exactly one of these three callbacks is invoked per sign-in attempt, except when the Facebook
   * Graph response is null.
   */
  void onSuccess(OneAuthResult oneAuthResult);

  void onError(OneAuthException e);

  void onCancel();

}
