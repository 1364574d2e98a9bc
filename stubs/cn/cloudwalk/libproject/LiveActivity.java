// Stand-in for the CloudWalk face liveness SDK's cn.cloudwalk.libproject.LiveActivity. The camera
// and the liveness engine are not rebuilt: the best face image is the file face.jpg in the folder
// named by the system property sxsdk.input, the input the run provides. No scores are computed.
package cn.cloudwalk.libproject;

import android.app.Activity;
import android.os.Bundle;

import cn.cloudwalk.libproject.util.FileUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Liveness screen: hands the best face image to the run's ResultCallBack and closes.
 */
public class LiveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bulider builder = Bulider.current;
        Bulider.current = null;
        finish();
        if (builder == null || builder.resultCallBack == null) {
            return;
        }
        byte[] best = readFace();
        if (best == null) {
            builder.resultCallBack.result(false, false, "no face image", 0, 0, null, new HashMap<Integer, byte[]>());
            return;
        }
        if (builder.publicFilePath != null) {
            FileUtil.writeByteArrayToFile(best, new File(builder.publicFilePath, "bestface.jpg").getPath());
        }
        builder.resultCallBack.result(true, true, "", 0, 0, best, new HashMap<Integer, byte[]>());
    }

    // sxsdk.input/face.jpg, null when missing or empty
    private static byte[] readFace() {
        String input = System.getProperty("sxsdk.input");
        File face = new File(input == null ? "" : input, "face.jpg");
        if (input == null || face.length() == 0) {
            return null;
        }
        byte[] data = new byte[(int) face.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(face))) {
            in.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
