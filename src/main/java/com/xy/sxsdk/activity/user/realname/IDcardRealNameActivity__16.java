/*
 * Java-side peer of a managed text change listener for the Mono Android runtime; onTextChange
 * delegates to the native n_a, whose binding the static block registers when the class loads.
 */
package com.xy.sxsdk.activity.user.realname;

public class IDcardRealNameActivity__16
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
		// Registers the single n_a mapping from __md_methods under this managed type name.
		mono.android.Runtime.register ("Com.XY.Sxsdk.Activity.User.Realname.IDcardRealNameActivity+_16, SxSDKBinding", IDcardRealNameActivity__16.class, __md_methods);
	}

	public IDcardRealNameActivity__16 ()
	{
		super ();
		// Only an exact instance of this class triggers activation here, never a subclass
		// instance.
		if (getClass () == IDcardRealNameActivity__16.class)
			mono.android.TypeManager.Activate ("Com.XY.Sxsdk.Activity.User.Realname.IDcardRealNameActivity+_16, SxSDKBinding", "", this, new java.lang.Object[] {  });
	}


/** @hide */
	public void onTextChange (java.lang.String p0)
	{
		n_a (p0);
	}

	private native void n_a (java.lang.String p0);

	private java.util.ArrayList refList;
	/**
	 * refList holds added objects reachable from Java until monodroidClearReferences clears it; it
	 * starts null and is created on the first add.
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
