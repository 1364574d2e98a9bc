/*
 * Provides the base screen for face liveness capture. On creation it checks that the detection
 * model files exist under the app's files directory. If any file is missing, it unpacks a bundled
 * zip asset on a pool thread; either way it points the CloudwalkSDK singleton at that folder. The
 * start button calls startLiveness, which configures a Bulider and launches LiveActivity. When the
 * result callback returns a best image, the bytes are written to FileHelper.getFaceCheckPath and,
 * after a short delay, handed to the subclass through onFaceCaptured.
 */
package com.xy.sxsdk.activity.faceauth;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.cloudwalk.CloudwalkSDK;
import cn.cloudwalk.libproject.Bulider;
import cn.cloudwalk.libproject.LiveActivity;
import cn.cloudwalk.libproject.callback.LivessCallBack;
import cn.cloudwalk.libproject.callback.ResultCallBack;
import cn.cloudwalk.libproject.progressHUD.CwProgressHUD;
import cn.cloudwalk.libproject.util.FileUtil;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.helper.FileHelper;
import com.xy.sxsdk.helper.ToastHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses implement only onFaceCaptured; the title, layout, start button and model preparation
 * all come from this class.
 */
public abstract class BaseFaceActivity extends BaseActivity {

    /**
     * Invoked on the UI thread about 200 ms after a result that carries a non-empty best image,
     * with the file at the face-check path; it is not invoked when the result has no image.
     */
    public abstract void onFaceCaptured(File imageFile);

    private final String logTag = "tondex";
    private String modulesPath;
    /**
     * Absolute path of the image directory, created in prepareModules and handed to the Bulider as
     * its public file path.
     */
    String imageDirPath;
    /**
     * Remains null when every model file already exists, which is why each UI callback checks for
     * null before dismissing.
     */
    public CwProgressHUD progressHUD;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Model preparation runs on every creation, so each subclass screen either finds the
        // unpacked models or unpacks them again.
        prepareModules();
    }

    @Override
    protected void initView() {
        // Any exception while setting the title or wiring the button is swallowed, so the screen
        // can open without a working start button instead of crashing.
        try {
            setTitleBar("人脸识别", null);
            findViewById(R.id.btn_face_start).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startLiveness();
                        }
                    }
            );
        } catch (Exception e) {
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.sdk_act_checkface;
    }

    /**
     * Chooses between two paths. The fast path, taken when all five named model files are present,
     * only sets the module path. The slow path copies and unzips the asset in the background. Only
     * these names are checked, so a model added to the zip but not listed here will not cause a
     * re-copy.
     */
    private void prepareModules() {
        File imageDir = FileHelper.getImageDir(activity);
        imageDirPath = imageDir.getAbsolutePath();
        // The image directory is created up front so the liveness screen has somewhere to write.
        FileUtil.mkDir(imageDirPath);

        File modulesDir = new File(getFilesDir(), "modules");
        modulesPath = modulesDir.getAbsolutePath();

        // 检查模型文件是否已存在
        String detector = modulesPath + File.separator + "faceDetector_2_4.mdl";
        String detect = modulesPath + File.separator + "keypt_detect_model_sdm_9pts.bin";
        String track = modulesPath + File.separator + "keypt_track_model_sdm_9pts.bin";
        String quality = modulesPath + File.separator + "facequality_4_1.bin";
        String liveness = modulesPath + File.separator + "liveness170926.bin";
        // Short-circuits at the first missing entry; a missing modules directory alone forces a
        // full copy.
        boolean exists = modulesDir.exists() && new File(detector).exists()
                && new File(detect).exists()
                && new File(track).exists()
                && new File(quality).exists()
                && new File(liveness).exists();
        if (!exists) {
            // 创建进度对话框
            progressHUD = CwProgressHUD.create(this)
                    .setStyle(CwProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(this.getString(R.string.cloudwalk_copy_modules))
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f);
            progressHUD.show();

            // Copying and unzipping block, so they run on the shared AsyncTask pool rather than
            // the UI thread.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // 在后台线程中复制模型
                    String filesDirPath = getFilesDir().getAbsolutePath();
                    try {
                        // The zip is first copied out of assets, then unzipped in place to produce
                        // the modules folder checked above. The SDK receives the path only after
                        // both steps succeed.
                        FileUtil.assetsDataToDest(
                                activity, "modules.zip",
                                filesDirPath + File.separator + "modules.zip");
                        FileUtil.unZipFolder(
                                filesDirPath + File.separator + "modules.zip", filesDirPath);
                        CloudwalkSDK.getInstance().setModulePath(filesDirPath + File.separator + "modules");
                    } catch (RuntimeException e) {
                        Log.e(logTag, "copy module RuntimeException:" + e.getMessage());
                        File modulesZip = new File(filesDirPath + File.separator + "modules.zip");
                        if (modulesZip.exists()) {
                            FileUtil.deleteFile(modulesZip);
                        }
                        File modules = new File(filesDirPath + File.separator + "modules");
                        if (modules.exists()) {
                            FileUtil.deleteFile(modules);
                        }
                        runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (progressHUD != null && progressHUD.isShowing()) {
                                            progressHUD.dismiss();
                                        }
                                        Toast.makeText(activity, getString(R.string.cloudwalk_copy_modules_failed), Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                        return;
                    } catch (IOException e) {
                        Log.e(logTag, "copy module IOException:" + e.getMessage());
                        File modulesZip = new File(filesDirPath + File.separator + "modules.zip");
                        if (modulesZip.exists()) {
                            FileUtil.deleteFile(modulesZip);
                        }
                        File modules = new File(filesDirPath + File.separator + "modules");
                        if (modules.exists()) {
                            FileUtil.deleteFile(modules);
                        }
                        runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (progressHUD != null && progressHUD.isShowing()) {
                                            progressHUD.dismiss();
                                        }
                                        Toast.makeText(activity, getString(R.string.cloudwalk_copy_modules_failed), Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                        return;
                    } catch (Exception e) {
                        Log.e(logTag, "copy module Exception:" + e.getMessage());
                        File modulesZip = new File(filesDirPath + File.separator + "modules.zip");
                        if (modulesZip.exists()) {
                            FileUtil.deleteFile(modulesZip);
                        }
                        File modules = new File(filesDirPath + File.separator + "modules");
                        if (modules.exists()) {
                            FileUtil.deleteFile(modules);
                        }
                        runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (progressHUD != null && progressHUD.isShowing()) {
                                            progressHUD.dismiss();
                                        }
                                        Toast.makeText(activity, getString(R.string.cloudwalk_copy_modules_failed), Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                        return;
                    } catch (Throwable e) {
                        File modulesZip = new File(filesDirPath + File.separator + "modules.zip");
                        if (modulesZip.exists()) {
                            FileUtil.deleteFile(modulesZip);
                        }
                        File modules = new File(filesDirPath + File.separator + "modules");
                        if (modules.exists()) {
                            FileUtil.deleteFile(modules);
                        }
                        runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (progressHUD != null && progressHUD.isShowing()) {
                                            progressHUD.dismiss();
                                        }
                                        Toast.makeText(activity, getString(R.string.cloudwalk_copy_modules_failed), Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                        throw e;
                    }
                    // On success only the zip is removed; the unpacked modules folder is kept so
                    // later launches take the fast path.
                    File modulesZip = new File(filesDirPath + File.separator + "modules.zip");
                    if (modulesZip.exists()) {
                        FileUtil.deleteFile(modulesZip);
                    }
                    // 复制完成，在主线程更新UI
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressHUD != null && progressHUD.isShowing()) {
                                progressHUD.dismiss();
                            }
                        }
                    });
                }
            });

        }else{
            // Fast path: the files are already unpacked, so the SDK path is set synchronously on
            // the UI thread.
            CloudwalkSDK.getInstance().setModulePath(getFilesDir().getAbsolutePath() + File.separator + "modules");
        }
    }


    /**
     * Builds the liveness configuration and launches LiveActivity; results come back
     * asynchronously through the two callbacks. The action codes in the list are passed to
     * setLives exactly as given.
     */
    public void startLiveness() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(1005);
        list.add(1000);
        list.add(1001);
        list.add(1004);
        // 使用Bulider类进行活体检测配置
        Bulider bulider = new Bulider();
        // The licence key is read from ApiConfig.sdkKey at each launch.
        bulider.setLicence(ApiConfig.sdkKey)
                .setLivessFace(new LivessCallBack(){

                    @Override
                    public void OnLivessSerResult(byte[] images, String order_id1, byte[] img_best, String order_id2, boolean is_success) {

                        // When any image or order id is null or empty, a result is reported back
                        // through setFaceLiveResult. When all of them are present, this callback
                        // does nothing.
                        if(images == null || order_id1 == null
                                || TextUtils.isEmpty(order_id1)
                                || img_best == null|| order_id2 == null
                                || TextUtils.isEmpty(order_id2)) {
                            bulider.setFaceLiveResult(activity,  9, 9);
                        }
                    }
                })
                        .isServerLive(false)
                        .isResultPage(true)
                        .setPublicFilePath(imageDirPath)
                        .setLives(list, 3, true, true, 2)
                .setResultCallBack(new ResultCallBack() {
                    @Override
                    public void result(boolean state, boolean iscomplete,
                                       String errorMesage, double score,
                                       int livenessScore, byte[] imgBest,
                                       HashMap<Integer, byte[]> highLightPhoto) {
                        // Success is judged only by a non-empty best image; the state, completion
                        // flag and score arguments are not consulted.
                        if (imgBest != null && imgBest.length > 0) {
                            // Every capture overwrites the same face-check file, so anything
                            // holding an earlier File object sees the newest image.
                            FileUtil.writeByteArrayToFile(imgBest, FileHelper.getFaceCheckPath(activity));
                            // Posting through the decor view runs onFaceCaptured on the UI thread
                            // about 200 ms later; the file is re-opened by path rather than
                            // passing the bytes.
                            activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    File img = new File(FileHelper.getFaceCheckPath(activity));
                                    onFaceCaptured(img);
                                }
                            }, 200);
                        } else {
                            // A failure only shows a toast, and the screen stays open so the user
                            // can press start again.
                            ToastHelper.showToast("活体检测失败 ，请重新识别");
                        }
                    }
                }).startActivity(activity, LiveActivity.class);

    }
}
