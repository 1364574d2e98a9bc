// Stand-in for the CloudWalk face liveness SDK's cn.cloudwalk.libproject.progressHUD.CwProgressHUD:
// a plain dialog with a spinner and a label.
package cn.cloudwalk.libproject.progressHUD;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress dialog; set it up, then show and dismiss it.
 */
public class CwProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context context;
    private Dialog dialog;
    private String label;
    private boolean cancellable;
    private float dimAmount;

    private CwProgressHUD(Context context) {
        this.context = context;
    }

    public static CwProgressHUD create(Context context) {
        return new CwProgressHUD(context);
    }

    /** the one style: an indeterminate spinner */
    public CwProgressHUD setStyle(Style style) {
        return this;
    }

    public CwProgressHUD setLabel(String label) {
        this.label = label;
        return this;
    }

    public CwProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    /** the spinner turns at the platform's speed */
    public CwProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    public CwProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public CwProgressHUD show() {
        if (dialog == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);
            layout.addView(new ProgressBar(context));
            TextView text = new TextView(context);
            text.setText(label);
            layout.addView(text);
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            dialog.setCancelable(cancellable);
            dialog.getWindow().setDimAmount(dimAmount);
        }
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
