// Stand-in for the Megvii liveness SDK's com.megvii.livenessdetection.Detector: only the nested
// types that the Mono peer Detector_DetectionListenerImplementor implements and passes on.
package com.megvii.livenessdetection;

/**
 * Liveness detector; here only its listener and result types.
 */
public class Detector {

    /**
     * Told of each frame and of a detection's success or failure.
     */
    public interface DetectionListener {

        void onDetectionFailed(DetectionFailedType type);

        /**
         * @return the next action to detect
         */
        DetectionType onDetectionSuccess(DetectionFrame frame);

        void onFrameDetected(long time, DetectionFrame frame);
    }

    /**
     * Why a detection failed.
     */
    public enum DetectionFailedType {
    }

    /**
     * A liveness action.
     */
    public enum DetectionType {
    }
}
