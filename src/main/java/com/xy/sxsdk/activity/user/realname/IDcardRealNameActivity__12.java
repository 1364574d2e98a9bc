/*
 * Java-side peer of a managed text change listener for the Mono Android runtime: onTextChange only
 * hands the string to the native n_a, which the static block binds when the class loads.
 */
package com.xy.sxsdk.activity.user.realname;

public class IDcardRealNameActivity__12
	extends com.xy.sxsdk.view.edit.listener.TextChangeListener
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_a:(Ljava/lang/String;)V:GetInvokeA_Ljava_lang_String_Handler\n" +
			"";
		// Registers this class under its managed type name together with the one method mapping in
		// __md_methods.
		mono.android.Runtime.register ("Com.XY.Sxsdk.Activity.User.Realname.IDcardRealNameActivity+_12, SxSDKBinding", IDcardRealNameActivity__12.class, __md_methods);
	}

	public IDcardRealNameActivity__12 ()
	{
		super ();
		// Only an exact instance of this class is activated here; a subclass instance skips the
		// call.
		if (getClass () == IDcardRealNameActivity__12.class)
			mono.android.TypeManager.Activate ("Com.XY.Sxsdk.Activity.User.Realname.IDcardRealNameActivity+_12, SxSDKBinding", "", this, new java.lang.Object[] {  });
	}


/** @hide */
	public void onTextChange (java.lang.String p0)
	{
		n_a (p0);
	}

	private native void n_a (java.lang.String p0);

	private java.util.ArrayList refList;
	/**
	 * Adding to refList keeps the object reachable from the Java side until
	 * monodroidClearReferences empties it; the list is created on the first add.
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
