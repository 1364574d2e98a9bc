// Stand-in for the Megvii liveness SDK's com.megvii.livenessdetection.DetectionFrame: a plain type
// that the Mono peer Detector_DetectionListenerImplementor passes on.
package com.megvii.livenessdetection;

/**
 * One camera frame seen by the detector.
 */
public class DetectionFrame {
}
