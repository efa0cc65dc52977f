package one.library.network.util;

/**
 * The User-Agent of the app's HTTP clients and WebViews: the system's HTTP agent followed by the
 * app's own token, set once by getUserAgent(String).
 */
public class UserAgentUtil {

    private static volatile String sUserAgent;

    /**
     * Builds the agent from the system one and appToken (e.g. "Name/1.0"), keeps it and returns
     * it.
     */
    public static String getUserAgent(String appToken) {
        String system = System.getProperty("http.agent", "");
        // An empty system agent leaves the token alone, with no leading space. "Agent/2" and
        // "Name/1.0" give "Agent/2 Name/1.0".
        String agent = (system == null || system.isEmpty()) ? appToken : system + " " + appToken;
        sUserAgent = toHeaderSafe(agent);
        return sUserAgent;
    }

    /**
     * The agent kept by getUserAgent(String), else the system's HTTP agent.
     */
    public static String getUserAgent() {
        // Read once so the null check and the return see the same value.
        String agent = sUserAgent;
        if (agent != null) {
            return agent;
        }
        return toHeaderSafe(System.getProperty("http.agent", ""));
    }

    // OkHttp refuses header values with characters outside printable ASCII.
    private static String toHeaderSafe(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Tab and 0x20 to 0x7E pass; anything else becomes '?', so the length never changes.
            sb.append((c > '\u001f' && c < '\u007f') || c == '\t' ? c : '?');
        }
        return sb.toString();
    }
}
