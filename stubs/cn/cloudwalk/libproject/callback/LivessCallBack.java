// Stand-in for the CloudWalk face liveness SDK's cn.cloudwalk.libproject.callback.LivessCallBack.
package cn.cloudwalk.libproject.callback;

/**
 * Result of a server-side liveness check (Bulider.isServerLive(true)).
 */
public interface LivessCallBack {
    void OnLivessSerResult(byte[] images, String order_id1, byte[] img_best, String order_id2, boolean is_success);
}
