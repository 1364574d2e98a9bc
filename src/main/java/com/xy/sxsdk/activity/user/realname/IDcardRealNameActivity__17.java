/*
 * Java-side peer of a managed text change listener for the Mono Android runtime: onTextChange just
 * forwards its argument to the native n_a, bound by the runtime registration in the static block.
 */
package com.xy.sxsdk.activity.user.realname;

public class IDcardRealNameActivity__17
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
		// Registers this class and its n_a mapping with the runtime under the managed type name.
		mono.android.Runtime.register ("Com.XY.Sxsdk.Activity.User.Realname.IDcardRealNameActivity+_17, SxSDKBinding", IDcardRealNameActivity__17.class, __md_methods);
	}

	public IDcardRealNameActivity__17 ()
	{
		super ();
		// A subclass instance skips this activation; only an exact instance of this class runs it.
		if (getClass () == IDcardRealNameActivity__17.class)
			mono.android.TypeManager.Activate ("Com.XY.Sxsdk.Activity.User.Realname.IDcardRealNameActivity+_17, SxSDKBinding", "", this, new java.lang.Object[] {  });
	}


/** @hide */
	public void onTextChange (java.lang.String p0)
	{
		n_a (p0);
	}

	private native void n_a (java.lang.String p0);

	private java.util.ArrayList refList;
	/**
	 * Each added object stays reachable via refList until monodroidClearReferences empties it; the
	 * list is built lazily on the first add.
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
