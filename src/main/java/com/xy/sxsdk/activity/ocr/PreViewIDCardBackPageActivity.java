/*
 * Previews the back of the ID card by loading the image at FileHelper's OCR back path and showing
 * it turned 90 degrees. Its two buttons end the screen with result 201 or 202, each returning the
 * Intent it was started with. OCRMainActivity treats 201 as a retake of the back scan and 202 as
 * the final step.
 */
package com.xy.sxsdk.activity.ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.helper.FileHelper;

import java.io.File;

public class PreViewIDCardBackPageActivity extends BaseActivity {
    /**
     * After a rotation that produced a new bitmap, this one has been recycled by rotateBitmap;
     * only rotatedBitmap is displayed.
     */
    private Bitmap bitmap;
    private Bitmap rotatedBitmap;
    private Button newrealauth_show_rephoto;
    private Button newrealauth_show_next;
    private ImageView newrealauth_show_img;

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_ocr_idcard_back;
    }

    @Override
    protected void initView() {
        newrealauth_show_rephoto = findViewById(R.id.newrealauth_show_rephoto);
        newrealauth_show_next = findViewById(R.id.newrealauth_show_next);
        newrealauth_show_img = findViewById(R.id.newrealauth_show_img);
        String path = FileHelper.getOCRBackPath(activity);
        // When the file is missing, no image is shown, but both buttons still work.
        if (new File(path).exists()) {
            bitmap = BitmapFactory.decodeFile(path);
            rotatedBitmap = rotateBitmap(bitmap, 90);
            newrealauth_show_img.setImageBitmap(rotatedBitmap);
        }
        newrealauth_show_rephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(201, getIntent());
                finish();
            }
        });
        newrealauth_show_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(202, getIntent());
                finish();
            }
        });
    }

    /**
     * Builds a new bitmap through a rotation matrix; at 90 degrees a 1600x1000 image becomes
     * 1000x1600.
     */
    private Bitmap rotateBitmap(Bitmap origin, float degrees) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
// 围绕原地进行旋转
        Bitmap rotated = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // createBitmap may return the input itself, which must then not be recycled.
        if (rotated.equals(origin)) {
            return rotated;
        }
        origin.recycle();
        return rotated;
    }
}
