/*
 * Wraps an AppCompatDialog and builds it entirely in the constructor. The steps, in order, are:
 * dim the background, inflate the layout, cap the content height, run the onContentViewReady hook,
 * size the window and attach the view. Dismissal is routed back through onDialogDismiss. Fluent
 * setters and show return this through an unchecked cast to whatever subclass type the caller
 * expects. getActivity recovers the owning Activity so that show and dismissIfShowing can skip
 * Activities that are finishing.
 */
package com.xy.sxsdk.dialog.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.xy.sxsdk.R;
import com.xy.sxsdk.helper.ScreenHelper;

public class BaseDialog {

    protected Context context;

    protected boolean cancelable = true;//按返回键是否取消
    protected boolean canceledOnTouchOutside = true;//点击外部是否取消

    protected Dialog dialog;
    protected View contentView;

    public BaseDialog(Context context, int layout, int theme) {
        this.context = context;
        dialog = new AppCompatDialog(context, theme);

        // 对话框背后变暗
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Inflated with a null parent, so the layout root's own size attributes are ignored; the
        // window size comes from the layoutParams built below.
        inflateView(context, layout, null);

        // 限制内容最大高度
        contentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new MaxHeightListener(contentView, getMaxHeight(context)));

        // Runs inside the base constructor, before subclass field initializers and before
        // setContentView, so overrides must not rely on their own instance fields being set yet.
        onContentViewReady(dialog, contentView);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup
                .MarginLayoutParams(getDialogWidth(context), getDialogHeight(context));
        // cancelable is still true at this point, so touching outside is enabled by default.
        setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView, layoutParams);
        // Any dismissal, including the one show() performs before re-showing, ends up calling
        // onDialogDismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDialogDismiss();
            }
        });
    }

    public BaseDialog(Context context, int layout) {
        this(context, layout, R.style.smart_show_dialog);
    }

    /*
     * Android点击返回按钮时，是否会取消对话框显示
     * */
    public <T extends BaseDialog> T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        dialog.setCancelable(cancelable);
        return (T) this;
    }

    /*
     * 点击窗口外时是否会关闭窗口，仅在可取消时生效。
     * */
    public <T extends BaseDialog> T setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        // Touching outside only dismisses while cancelable is true; e.g. after
        // setCancelable(false), passing true here still gives false to the dialog.
        dialog.setCanceledOnTouchOutside(cancelable ? canceledOnTouchOutside : false);
        return (T) this;
    }

    /**
     * 显示对话框，所属 Activity 正在结束时不显示
     */
    public <T extends BaseDialog> T show() {
        if (dialog == null) {
            return (T) this;
        }
        if (getActivity() != null && getActivity().isFinishing()) {
            return (T) this;
        }
        // A dialog already on screen is dismissed and shown again rather than being ignored.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
        return (T) this;
    }

    /**
     * 手动调用消失
     */
    public void dismissIfShowing() {
        // Nothing is dismissed unless the context resolves to an Activity that is not finishing;
        // when no Activity can be found, release() is the call that still closes the dialog.
        if (dialog != null && dialog.isShowing()) {
            Activity activity = getActivity();
            if (activity != null) {
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
            }

        }
    }

    /**
     * 所属页面销毁时调用：仍在显示则关闭，不看 Activity 是否正在结束
     */
    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 对话框消失时调用
     */
    public void onDialogDismiss() {
        dismissIfShowing();
    }

    /**
     * 初始化 inflate 控件
     */
    private void inflateView(Context context, int layout, ViewGroup root) {
        contentView = View.inflate(context, layout, root);
    }

    /*
     * 返回布局的根控件
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * 设置dialog 的宽度
     */
    protected int getDialogWidth(Context context) {
        // Screen width minus a 70 dp margin, capped at 290 dp: a 400 dp screen gives 290 dp, and a
        // 320 dp screen gives 250 dp.
        return Math.min(ScreenHelper.getScreenWidth(context) - ScreenHelper.dp2px(context, 70.0F),
                ScreenHelper.dp2px(context, 290.0F));
    }

    /**
     * 设置dialog 的最大高度
     */
    protected int getMaxHeight(Context context) {
        // Two thirds of screen height using integer division, e.g. 1920 px gives 1280 px.
        return ScreenHelper.getScreenHeight(context) * 2 / 3;
    }

    /**
     * 设置dialog 的高度
     */
    protected int getDialogHeight(Context context) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /*
     * 当设置布局结束后
     * 初始化控件，设置控件点击事件
     * */
    protected void onContentViewReady(Dialog dialog, View root) {
    }

    public Activity getActivity() {
        if (this.context != null && this.context instanceof Activity) {
            return (Activity) this.context;
        }
        Activity activity = null;
        // Unwraps the dialog's context through the chain of ContextThemeWrapper base contexts
        // until an Activity appears. It stops at the first context that is not a wrapper, and in
        // that case returns null.
        Context ctx = dialog.getContext();
        while (!(ctx instanceof Activity)) {
            if (!(ctx instanceof ContextThemeWrapper)) break;
            ctx = ((ContextThemeWrapper) ctx).getBaseContext();
        }
        if (ctx instanceof Activity) {
            activity = (Activity) ctx;
        }
        return activity;
    }

    /**
     * Stays registered for the view's lifetime and only ever shrinks the view: once the height is
     * fixed at maxHeight the next layout matches it and no further change is made.
     */
    public static class MaxHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private int maxHeight = 500;
        private View view;

        public MaxHeightListener(View v, int maxHeight) {
            this.view = v;
            this.maxHeight = maxHeight;
        }

        @Override
        public void onGlobalLayout() {
            if (view.getHeight() > maxHeight) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = maxHeight;
                view.setLayoutParams(lp);
            }
        }
    }
}
