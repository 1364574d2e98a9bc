/*
 * Receives location updates through the helper's Listener interface and passes each Location to a
 * native method backed by a managed listener. Registration in the static block binds n_newLocation
 * before use, and the constructor activates the managed object only for this exact class.
 */
package mono.com.xy.sxsdk.helper;

public class LocationHelper_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.xy.sxsdk.helper.LocationHelper.Listener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_newLocation:(Landroid/location/Location;)V:GetNewLocation_Landroid_location_Location_Handler:Com.XY.Sxsdk.Helper.LocationHelper/IListenerInvoker, SxSDKBinding\n" +
			"";
		mono.android.Runtime.register ("Com.XY.Sxsdk.Helper.LocationHelper+IListenerImplementor, SxSDKBinding", LocationHelper_ListenerImplementor.class, __md_methods);
	}


	public LocationHelper_ListenerImplementor ()
	{
		super ();
		if (getClass () == LocationHelper_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.XY.Sxsdk.Helper.LocationHelper+IListenerImplementor, SxSDKBinding", "", this, new java.lang.Object[]  {  });
	}


	public void newLocation (android.location.Location location)
	{
		n_newLocation (location);
	}

	private native void n_newLocation (android.location.Location location);

	/**
	 * Holds strong references to objects the managed side adds, keeping them reachable until
	 * monodroidClearReferences empties the list.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
