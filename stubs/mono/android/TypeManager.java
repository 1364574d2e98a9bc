// Stand-in for the Mono for Android (Xamarin) runtime's mono.android.TypeManager. Without the Mono
// host no managed object is made: Activate only records the peer it was given.
package mono.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Activation of the managed object behind a Java peer instance.
 */
public class TypeManager {

    /**
     * Every activation as {typeName, signature, instance, arguments}, in call order.
     */
    public static final List<Object[]> activated = new ArrayList<>();

    /**
     * Called from a peer's constructor for that exact class.
     */
    public static synchronized void Activate(String typeName, String signature, Object instance, Object[] arguments) {
        activated.add(new Object[]{typeName, signature, instance, arguments});
    }
}
