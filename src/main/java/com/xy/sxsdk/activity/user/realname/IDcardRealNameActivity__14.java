/*
 * Java-side peer of a managed text change listener for the Mono Android runtime: each onTextChange
 * call passes its string to the native n_a, bound by the registration in the static block.
 */
package com.xy.sxsdk.activity.user.realname;

public class IDcardRealNameActivity__14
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
		// Binds n_a to the managed handler named in __md_methods for this managed type.
		mono.android.Runtime.register ("Com.XY.Sxsdk.Activity.User.Realname.IDcardRealNameActivity+_14, SxSDKBinding", IDcardRealNameActivity__14.class, __md_methods);
	}

	public IDcardRealNameActivity__14 ()
	{
		super ();
		// The activation call runs only when the object is exactly this class, not a subclass.
		if (getClass () == IDcardRealNameActivity__14.class)
			mono.android.TypeManager.Activate ("Com.XY.Sxsdk.Activity.User.Realname.IDcardRealNameActivity+_14, SxSDKBinding", "", this, new java.lang.Object[] {  });
	}


/** @hide */
	public void onTextChange (java.lang.String p0)
	{
		n_a (p0);
	}

	private native void n_a (java.lang.String p0);

	private java.util.ArrayList refList;
	/**
	 * refList keeps every added object reachable from Java until monodroidClearReferences empties
	 * it; it is allocated on first use.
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
