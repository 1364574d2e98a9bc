// Stand-in for the Mono for Android (Xamarin) runtime's mono.android.Runtime. The Mono host that
// binds the peers' native methods is not here: register only records what each peer hands in.
package mono.android;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registration of the Java peers of managed types.
 */
public class Runtime {

    /**
     * Each registered peer class with its managed type name and method list, in order of
     * registration.
     */
    public static final Map<Class<?>, String[]> registered = new LinkedHashMap<>();

    /**
     * Called from a peer's static initializer; methods is the peer's __md_methods list.
     */
    public static synchronized void register(String managedType, Class<?> javaClass, String methods) {
        registered.put(javaClass, new String[]{managedType, methods});
    }
}
