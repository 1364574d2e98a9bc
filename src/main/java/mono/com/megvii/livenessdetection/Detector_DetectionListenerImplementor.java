/*
 * Implements the liveness detector's listener by forwarding its three callbacks (failure, success,
 * per-frame) to native methods bound to a managed listener type. The static block registers those
 * native methods with the Mono runtime before any instance exists, and the no-argument constructor
 * then creates the managed peer. Objects handed to monodroidAddReference stay strongly held until
 * monodroidClearReferences runs.
 */
package mono.com.megvii.livenessdetection;

public class Detector_DetectionListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.megvii.livenessdetection.Detector.DetectionListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry gives the native method name, its JNI signature, the managed handler lookup,
		// and the invoker type with its assembly, separated by colons and ended by a newline. The
		// trailing empty string closes the concatenation.
		__md_methods = 
			"n_onDetectionFailed:(Lcom/megvii/livenessdetection/Detector$DetectionFailedType;)V:GetOnDetectionFailed_Lcom_megvii_livenessdetection_Detector_DetectionFailedType_Handler:Com.Megvii.Livenessdetection.Detector/IDetectionListenerInvoker, cpcn.Droid\n" +
			"n_onDetectionSuccess:(Lcom/megvii/livenessdetection/DetectionFrame;)Lcom/megvii/livenessdetection/Detector$DetectionType;:GetOnDetectionSuccess_Lcom_megvii_livenessdetection_DetectionFrame_Handler:Com.Megvii.Livenessdetection.Detector/IDetectionListenerInvoker, cpcn.Droid\n" +
			"n_onFrameDetected:(JLcom/megvii/livenessdetection/DetectionFrame;)V:GetOnFrameDetected_JLcom_megvii_livenessdetection_DetectionFrame_Handler:Com.Megvii.Livenessdetection.Detector/IDetectionListenerInvoker, cpcn.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Megvii.Livenessdetection.Detector+IDetectionListenerImplementor, cpcn.Droid", Detector_DetectionListenerImplementor.class, __md_methods);
	}


	public Detector_DetectionListenerImplementor ()
	{
		super ();
		if (getClass () == Detector_DetectionListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Megvii.Livenessdetection.Detector+IDetectionListenerImplementor, cpcn.Droid", "", this, new java.lang.Object[]  {  });
	}


	public void onDetectionFailed (com.megvii.livenessdetection.Detector.DetectionFailedType type)
	{
		n_onDetectionFailed (type);
	}

	private native void n_onDetectionFailed (com.megvii.livenessdetection.Detector.DetectionFailedType type);


	public com.megvii.livenessdetection.Detector.DetectionType onDetectionSuccess (com.megvii.livenessdetection.DetectionFrame frame)
	{
		// Whatever DetectionType the native side returns is handed back unchanged to the caller of
		// this listener method.
		return n_onDetectionSuccess (frame);
	}

	private native com.megvii.livenessdetection.Detector.DetectionType n_onDetectionSuccess (com.megvii.livenessdetection.DetectionFrame frame);


	public void onFrameDetected (long time, com.megvii.livenessdetection.DetectionFrame frame)
	{
		n_onFrameDetected (time, frame);
	}

	private native void n_onFrameDetected (long time, com.megvii.livenessdetection.DetectionFrame frame);

	private java.util.ArrayList refList;
	/**
	 * The list is created on first use, so a peer that never receives a reference allocates none.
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
