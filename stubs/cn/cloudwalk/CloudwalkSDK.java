// Stand-in for the CloudWalk face liveness SDK's cn.cloudwalk.CloudwalkSDK. The liveness engine
// (a device and model runtime) is not rebuilt: the stand-in keeps the model folder it is given.
package cn.cloudwalk;

/**
 * SDK-wide settings.
 */
public class CloudwalkSDK {
    private static final CloudwalkSDK INSTANCE = new CloudwalkSDK();
    private volatile String modulePath;

    public static CloudwalkSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Folder holding the unpacked detection models.
     */
    public void setModulePath(String modulePath) {
        this.modulePath = modulePath;
    }

    public String getModulePath() {
        return modulePath;
    }
}
