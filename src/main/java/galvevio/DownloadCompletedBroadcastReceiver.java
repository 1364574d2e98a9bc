/*
 * Bridges Android broadcast delivery to a managed Mono runtime type. The static block registers
 * the native onReceive handler, the constructor activates the managed counterpart, and onReceive
 * forwards each broadcast to native code. The reference list keeps Java objects reachable for as
 * long as the managed side wants them held.
 */
package galvevio;

public class DownloadCompletedBroadcastReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("WorkSpace.Droid.SDK.Services.DownloadCompletedBroadcastReceiver, WorkSpace.Droid.SDK", DownloadCompletedBroadcastReceiver.class, __md_methods);
	}


	public DownloadCompletedBroadcastReceiver ()
	{
		super ();
		// The getClass check limits activation to direct instances of this class, so a subclass
		// constructor skips it here.
		if (getClass () == DownloadCompletedBroadcastReceiver.class)
			mono.android.TypeManager.Activate ("WorkSpace.Droid.SDK.Services.DownloadCompletedBroadcastReceiver, WorkSpace.Droid.SDK", "", this, new java.lang.Object[]  {  });
	}


	public void onReceive (android.content.Context context, android.content.Intent intent)
	{
		n_onReceive (context, intent);
	}

	private native void n_onReceive (android.content.Context context, android.content.Intent intent);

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
