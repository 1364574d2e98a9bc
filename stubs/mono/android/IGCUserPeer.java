// Stand-in for the Mono for Android (Xamarin) runtime's mono.android.IGCUserPeer interface.
package mono.android;

/**
 * A Java peer of a managed object: holds references for the managed garbage collector.
 */
public interface IGCUserPeer {

    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
