/*
 * Relays upload progress from CountingRequestBody's Listener to a managed listener:
 * onRequestProgress passes both byte counts to a native method registered in the static block. The
 * constructor activates the managed peer when this class itself is instantiated.
 */
package mono.com.zhy.http.okhttp.request;

public class CountingRequestBody_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.zhy.http.okhttp.request.CountingRequestBody.Listener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onRequestProgress:(JJ)V:GetOnRequestProgress_JJHandler:ZHY.HTTP.OKHTTP.Request.CountingRequestBody/IListenerInvoker, Beishell.OKHTTPUtils.AarBinding\n" +
			"";
		mono.android.Runtime.register ("ZHY.HTTP.OKHTTP.Request.CountingRequestBody+IListenerImplementor, Beishell.OKHTTPUtils.AarBinding", CountingRequestBody_ListenerImplementor.class, __md_methods);
	}


	public CountingRequestBody_ListenerImplementor ()
	{
		super ();
		if (getClass () == CountingRequestBody_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("ZHY.HTTP.OKHTTP.Request.CountingRequestBody+IListenerImplementor, Beishell.OKHTTPUtils.AarBinding", "", this, new java.lang.Object[]  {  });
	}


	/**
	 * Both counts pass through unchecked, so 512 bytes written of 2048 arrive natively as 512 and
	 * 2048.
	 */
	public void onRequestProgress (long bytesWritten, long contentLength)
	{
		n_onRequestProgress (bytesWritten, contentLength);
	}

	private native void n_onRequestProgress (long bytesWritten, long contentLength);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing keeps the list object, so a later monodroidAddReference reuses it instead of
		// allocating again.
		if (refList != null)
			refList.clear ();
	}
}
