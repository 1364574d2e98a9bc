/*
 * Java-side peer of a managed text change listener for the Mono Android runtime, whose
 * onTextChange does nothing but call the native n_a with the changed text; the static block
 * registers that binding at class load.
 */
package com.xy.sxsdk.activity.user.realname;

public class IDcardRealNameActivity__15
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
		// Registration maps n_a to its managed handler under this managed type name.
		mono.android.Runtime.register ("Com.XY.Sxsdk.Activity.User.Realname.IDcardRealNameActivity+_15, SxSDKBinding", IDcardRealNameActivity__15.class, __md_methods);
	}

	public IDcardRealNameActivity__15 ()
	{
		super ();
		// Activation happens only for an exact instance of this class; subclass instances skip it.
		if (getClass () == IDcardRealNameActivity__15.class)
			mono.android.TypeManager.Activate ("Com.XY.Sxsdk.Activity.User.Realname.IDcardRealNameActivity+_15, SxSDKBinding", "", this, new java.lang.Object[] {  });
	}


/** @hide */
	public void onTextChange (java.lang.String p0)
	{
		n_a (p0);
	}

	private native void n_a (java.lang.String p0);

	private java.util.ArrayList refList;
	/**
	 * Adding to refList keeps the object reachable from the Java side until the list is cleared;
	 * the list is created on the first add.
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
