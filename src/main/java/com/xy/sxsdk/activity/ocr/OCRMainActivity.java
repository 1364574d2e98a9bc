/*
 * Drives identity-card and bank-card scanning. The launch helpers start this screen with a type of
 * "1" or "2", initView asks for camera permission, and dispatchScan starts the matching scanner.
 * For bank cards, the scanned card number is handed back to the caller as this screen's result.
 * For ID cards, the front scan is parsed and previewed, then the back scan is added to the same
 * Bundle and previewed. The combined Bundle then goes either to targetActivity or back as the
 * result, and a retake from either preview loops back into that scan step.
 */
package com.xy.sxsdk.activity.ocr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.fanpermission.PermissionBuilder;
import com.xy.sxsdk.fanpermission.PermissionCallback;
import com.xy.sxsdk.helper.DeviceHelper;
import com.xy.sxsdk.helper.DialogHelper;
import com.xy.sxsdk.helper.Logs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份证/银行卡识别
 */
public class OCRMainActivity extends BaseActivity {

    /**
     * Selects the flow: "1" means ID card and "2" means bank card; any other value gets the
     * bank-card title but no permission request and no scan.
     */
    String actionType;
    /**
     * Screen opened with the parsed ID-card Bundle after the back preview's next step; when null,
     * that Bundle is returned through setResult instead.
     */
    Class targetActivity;
    /**
     * Caller's extra parameters, nested under "params" in the Bundle sent to targetActivity; may
     * be null.
     */
    Bundle extraBundle;

    @Override
    protected void handleArguments(Bundle arguments) {
        // launchIdCardScan supplies all three keys, while launchBankCardScan passes only "type",
        // so the other two fields stay null on the bank-card path.
        actionType = arguments.getString("type");
        extraBundle = arguments.getBundle("bundle");
        targetActivity = (Class) arguments.getSerializable("toActivity");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_ocr_main;
    }

    @Override
    protected void initView() {
        setTitleBar("1".equals(actionType) ? "扫描身份证" : "扫描银行卡", null);
        // ID cards wait for a tap on the start button before requesting camera and storage
        // permissions; the bank-card branch below requests only the camera, as soon as the view is
        // set up.
        if ("1".equals(actionType)) {
            findViewById(R.id.btn_orc_start).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionBuilder.create(activity)
                            .addPermission(Manifest.permission.CAMERA)
                            .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .setCallback(new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    // Scanning starts from the granted callback; onResult is left
                                    // empty, so a denial starts nothing and the screen stays open.
                                    dispatchScan(actionType);
                                }

                                @Override
                                public void onResult(String[] permissions, String[] denies, String[] never) {
                                }
                            })
                            .build()
                            .setEnabled(true)
                            .setMessage("请前往设置->应用->【" + PermissionBuilder.getAppName(activity) + "】->权限中打开相关权限，否则功能无法正常运行！")
                            .getBuilder()
                            .request();
                }
            });
        } else if ("2".equals(actionType)) {
            PermissionBuilder.create(activity)
                    .addPermission(Manifest.permission.CAMERA)
                    .setCallback(new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            dispatchScan(actionType);
                        }

                        @Override
                        public void onResult(String[] permissions, String[] denies, String[] never) {
                        }
                    })
                    .build()
                    .setEnabled(true)
                    .setMessage("请前往设置->应用->【" + PermissionBuilder.getAppName(activity) + "】->权限中打开相关权限，否则功能无法正常运行！")
                    .getBuilder()
                    .request();
        }
    }

    private void dispatchScan(String type) {
        // A second check after the permission grant: when DeviceHelper reports the camera
        // unusable, only a tips dialog appears and no scanner is started.
        if (DeviceHelper.isCameraCanUse()) {
            if ("1".equals(type)) {//身份证
                startIdCardFrontScan();
            } else if ("2".equals(type)) {//银行卡
                startBankCardScan();
            }
        } else {
            DialogHelper.showTipsDialog(activity, "相机权限已被禁用，请在应用管理中启用相机权限。");
        }
    }

    /**
     * Turns the bank-card scanner's result into this screen's own result and then finishes, so the
     * caller's callback receives it.
     */
    private void startBankCardScan() {
        startActivityForResult(BankCardScanActivity.class, null, new ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // The scanner reports success with 200 rather than RESULT_OK; the same Intent is
                // handed back with the card number added under "cardNo".
                if (resultCode == 200 && data != null) {
                    try {
                        com.ocr.bank.card.scan.model.BankCardInfo cardInfo = (com.ocr.bank.card.scan.model.BankCardInfo) data.getSerializableExtra("bankcardinfo");
                        if (cardInfo != null) {
                            Logs.i("my",
                                    cardInfo.getBankName()
                                            + "<>" + cardInfo.getCardName() + "<>" + cardInfo.getCardType());
                            data.putExtra("cardNo", cardInfo.getNum());
                            setResult(RESULT_OK, data);
                        }
                    } catch (Exception ignore) {
                    }
                } else {
                    // Any other code, or 200 with no data, becomes RESULT_CANCELED.
                    setResult(RESULT_CANCELED, data);
                }
                // Runs on every path, including when the extra is missing or the cast throws, in
                // which case no result is set before finishing.
                finish();
            }
        });
    }

    /**
     * First ID-card step: scans with ocrflag "001", decodes the returned char info as GBK text,
     * parses it as JSON into the front fields and opens the front preview. That preview's 201
     * restarts this step, and 202 moves on to the back scan with the parsed Bundle.
     */
    private void startIdCardFrontScan() {
        HashMapParams params = new HashMapParams();
        params.add("ocrflag", "001");
        startActivityForResult(IDcardScanActivity.class, params, new ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == 200 && data != null) {
                    com.a.a.b.c.a idCardInfo = (com.a.a.b.c.a) data.getSerializableExtra("idcardinfo");
                    if (idCardInfo != null) {
                        try {
                            String charInfo = new String(idCardInfo.getCharInfo(), "gbk");
                            final Bundle cardInfo = parseIdCardFront(charInfo);
                            HashMapParams params = new HashMapParams(cardInfo);
                            startActivityForResult(PreViewIDCardFrontPageActivity.class, params, new ActivityResultCallback() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                    if (resultCode == 201) {//重拍
                                        startIdCardFrontScan();
                                    } else if (resultCode == 202) {//下一步
                                        startIdCardBackScan(cardInfo);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies six front-side fields, each taken from the "value" of its JSON object, into a new
     * Bundle. Fields are read in order and the first missing one throws, keeping only the earlier
     * ones: if "Folk" is absent, the Bundle holds name and sex only.
     */
    private Bundle parseIdCardFront(String charInfo) {
        Bundle cardInfo = new Bundle();
        try {
            JSONObject root = new JSONObject(charInfo);
            cardInfo.putString("name", root.getJSONObject("Name").getString("value"));
            cardInfo.putString("sex", root.getJSONObject("Sex").getString("value"));
            cardInfo.putString("folk", root.getJSONObject("Folk").getString("value"));
            cardInfo.putString("birt", root.getJSONObject("Birt").getString("value"));
            cardInfo.putString("addr", root.getJSONObject("Addr").getString("value"));
            cardInfo.putString("num", root.getJSONObject("Num").getString("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cardInfo;
    }

    /**
     * Second ID-card step, using ocrflag "002". The front Bundle is passed in and filled further
     * by parseIdCardBack, so cardInfo below is that same Bundle; a retake reuses it, and the new
     * back fields overwrite the old ones.
     */
    private void startIdCardBackScan(Bundle bundle) {
        HashMapParams params = new HashMapParams();
        params.add("ocrflag", "002");
        startActivityForResult(IDcardScanActivity.class, params, new ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == 200 && data != null) {
                    com.a.a.b.c.a idCardInfo = (com.a.a.b.c.a) data.getSerializableExtra("idcardinfo");
                    if (idCardInfo != null) {
                        try {
                            String charInfo = new String(idCardInfo.getCharInfo(), "gbk");
                            final Bundle cardInfo = parseIdCardBack(charInfo, bundle);
                            HashMapParams params = new HashMapParams(cardInfo);
                            startActivityForResult(PreViewIDCardBackPageActivity.class, params, new ActivityResultCallback() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                    if (resultCode == 201) {//重拍
                                        startIdCardBackScan(bundle);
                                    } else if (resultCode == 202) {//下一步
                                        // On this final step the merged Bundle is either forwarded
                                        // to targetActivity, with the caller's extras nested under
                                        // "params", or returned as the result under "Bundle"; both
                                        // paths then finish this screen.
                                        if (targetActivity != null) {
                                            cardInfo.putBundle("params", extraBundle);
                                            startActivity(new Intent(activity, targetActivity)
                                                    .putExtra("Bundle", cardInfo));
                                        } else {
                                            setResult(RESULT_OK, new Intent().putExtra("Bundle", cardInfo));
                                        }
                                        finish();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds the back-side fields to the given Bundle in place and returns that same Bundle.
     */
    private Bundle parseIdCardBack(String charInfo, Bundle bundle) {
        try {
            JSONObject root = new JSONObject(charInfo);
            bundle.putString("issue", root.getJSONObject("Issue").getString("value"));
            String valid = root.getJSONObject("Valid").getString("value");
            bundle.putString("valid", valid);
            // The validity range is split only when it has exactly one dash: "A-B" gives start "A"
            // and end "B", while a value with no dash or several dashes keeps only "valid".
            if (!TextUtils.isEmpty(valid) && valid.split("-").length == 2) {
                String[] array = valid.split("-");
                bundle.putString("validStartTime", array[0]);
                bundle.putString("validEndTime", array[1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }


    /**
     * 身份证扫描，识别结果放在"Bundle"中传给targetClass
     *
     * @param activity    activity
     * @param targetClass 识别完成后打开的页面
     * @param params      传给targetClass的参数
     */
    public static void launchIdCardScan(Activity activity, Class targetClass, HashMapParams params) {
        if (activity == null) {
            return;
        }
        // The extra keys match those read in handleArguments. A null params leaves extraBundle
        // null.
        activity.startActivity(new Intent(activity, OCRMainActivity.class)
                .putExtra("type", "1")
                .putExtra("bundle", params == null ? null : params.toBundle())
                .putExtra("toActivity", targetClass));
    }

    /**
     * 银行卡扫描
     *
     * @param activity activity
     * @param callback callback
     */
    public static void launchBankCardScan(Activity activity, ActivityResultCallback callback) {
        if (activity == null) {
            return;
        }
        // Type "2" picks the bank-card branch of initView and dispatchScan; the callback receives
        // the RESULT_OK or RESULT_CANCELED result set in startBankCardScan, with the card number
        // under "cardNo".
        BaseActivity.startActivityForResult(activity, OCRMainActivity.class
                , new HashMapParams().add("type", "2"), callback);
    }
}
