package one.library.auth.xbase.data.network.model;

/**
 * Registers a push token of a push channel with Xbase.
 */
public class ConnectPushRequest {

    /**
     * Both fields are set once in the constructor and never change; neither is checked for null.
     */
    private final PushType type;
    private final String token;

    public ConnectPushRequest(PushType type, String token) {
        this.type = type;
        this.token = token;
    }

    public PushType getType() {
        return type;
    }

    public String getToken() {
        return token;
    }
}
