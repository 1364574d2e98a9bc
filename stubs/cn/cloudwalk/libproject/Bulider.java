// Stand-in for the CloudWalk face liveness SDK's cn.cloudwalk.libproject.Bulider: the settings of
// one liveness run, read by the LiveActivity stand-in. The licence is kept unjudged.
package cn.cloudwalk.libproject;

import android.app.Activity;
import android.content.Intent;

import cn.cloudwalk.libproject.callback.LivessCallBack;
import cn.cloudwalk.libproject.callback.ResultCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder of a liveness run; startActivity opens the liveness screen with it.
 */
public class Bulider {
    /** the run the liveness screen serves */
    static Bulider current;

    String licence;
    LivessCallBack livessCallBack;
    ResultCallBack resultCallBack;
    boolean serverLive;
    boolean resultPage;
    String publicFilePath;
    List<Integer> lives = new ArrayList<>();
    int liveCount;
    int[] faceLiveResult;

    public Bulider setLicence(String licence) {
        this.licence = licence;
        return this;
    }

    public Bulider setLivessFace(LivessCallBack livessCallBack) {
        this.livessCallBack = livessCallBack;
        return this;
    }

    public Bulider isServerLive(boolean serverLive) {
        this.serverLive = serverLive;
        return this;
    }

    public Bulider isResultPage(boolean resultPage) {
        this.resultPage = resultPage;
        return this;
    }

    /**
     * Folder the liveness screen writes its best image into (bestface.jpg).
     */
    public Bulider setPublicFilePath(String publicFilePath) {
        this.publicFilePath = publicFilePath;
        return this;
    }

    /**
     * The actions to ask for and how many of them; the other settings are the vendor's options.
     */
    public Bulider setLives(List<Integer> lives, int liveCount, boolean random, boolean rerun, int level) {
        this.lives = new ArrayList<>(lives);
        this.liveCount = liveCount;
        return this;
    }

    public Bulider setResultCallBack(ResultCallBack resultCallBack) {
        this.resultCallBack = resultCallBack;
        return this;
    }

    /**
     * The server check's outcome for the result page; the stand-in shows none and keeps the codes.
     */
    public void setFaceLiveResult(Activity activity, int result, int code) {
        faceLiveResult = new int[]{result, code};
    }

    public void startActivity(Activity activity, Class<?> liveActivity) {
        current = this;
        activity.startActivity(new Intent(activity, liveActivity));
    }
}
