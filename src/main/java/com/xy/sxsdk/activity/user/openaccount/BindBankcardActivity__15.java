/*
 * Subclasses TextChangeListener so that every onTextChanged call goes to the native method n_a,
 * which is registered with the mono.android runtime. It also keeps a list of objects for that
 * runtime.
 */
package com.xy.sxsdk.activity.user.openaccount;

public class BindBankcardActivity__15
	extends com.xy.sxsdk.view.edit.watcher.TextChangeListener
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Lists n_a with its signature and handler name; the static block registers that list
		// under the runtime type name before any instance is used.
		__md_methods = 
			"n_a:(Ljava/lang/String;)V:GetInvokeA_Ljava_lang_String_Handler\n" +
			"";
		mono.android.Runtime.register ("Com.XY.Sxsdk.Activity.User.Openaccount.BindBankcardActivity+_15, SxSDKBinding", BindBankcardActivity__15.class, __md_methods);
	}


	public BindBankcardActivity__15 ()
	{
		super ();
		// Activation runs only when the object is exactly this class, so subclasses skip it.
		if (getClass () == BindBankcardActivity__15.class)
			mono.android.TypeManager.Activate ("Com.XY.Sxsdk.Activity.User.Openaccount.BindBankcardActivity+_15, SxSDKBinding", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onTextChanged (java.lang.String p0)
	{
		n_a (p0);
	}

	private native void n_a (java.lang.String p0);

	private java.util.ArrayList refList;
	/**
	 * The list is created on the first add and keeps the added objects reachable until
	 * monodroidClearReferences empties it.
	 */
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
