// Stand-in for the CloudWalk face liveness SDK's cn.cloudwalk.libproject.callback.ResultCallBack.
package cn.cloudwalk.libproject.callback;

import java.util.HashMap;

/**
 * Outcome of the liveness screen, with the best face image (null when it failed).
 */
public interface ResultCallBack {
    void result(boolean state, boolean iscomplete, String errorMesage, double score,
                int livenessScore, byte[] imgBest, HashMap<Integer, byte[]> highLightPhoto);
}
