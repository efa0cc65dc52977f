package one.library.network.util;

/**
 * The data of a response that carries none; one shared instance.
 */
public final class VoidObject {

    private static final VoidObject INSTANCE = new VoidObject();

    /**
     * Private so that the shared INSTANCE is the only one.
     */
    private VoidObject() {
    }

    public static VoidObject getInstance() {
        return INSTANCE;
    }
}
