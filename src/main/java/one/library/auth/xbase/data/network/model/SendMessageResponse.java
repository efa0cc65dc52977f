package one.library.auth.xbase.data.network.model;

/**
 * Answer of a push message; the code reads none of its fields.
 */
public class SendMessageResponse {
}
