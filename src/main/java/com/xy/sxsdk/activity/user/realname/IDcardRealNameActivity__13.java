/*
 * Java-side peer of a managed text change listener for the Mono Android runtime; onTextChange
 * forwards the string unchanged to the native n_a, which is bound when the static block runs at
 * class load.
 */
package com.xy.sxsdk.activity.user.realname;

public class IDcardRealNameActivity__13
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
		// Registers the class with the runtime under its managed type name, using the single
		// method mapping above.
		mono.android.Runtime.register ("Com.XY.Sxsdk.Activity.User.Realname.IDcardRealNameActivity+_13, SxSDKBinding", IDcardRealNameActivity__13.class, __md_methods);
	}

	public IDcardRealNameActivity__13 ()
	{
		super ();
		// Skipped for subclass instances; only an exact instance of this class is activated here.
		if (getClass () == IDcardRealNameActivity__13.class)
			mono.android.TypeManager.Activate ("Com.XY.Sxsdk.Activity.User.Realname.IDcardRealNameActivity+_13, SxSDKBinding", "", this, new java.lang.Object[] {  });
	}


/** @hide */
	public void onTextChange (java.lang.String p0)
	{
		n_a (p0);
	}

	private native void n_a (java.lang.String p0);

	private java.util.ArrayList refList;
	/**
	 * Objects added here stay reachable through refList until monodroidClearReferences clears it;
	 * the list is created lazily.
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
