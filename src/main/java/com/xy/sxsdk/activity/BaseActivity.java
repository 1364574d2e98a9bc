/*
 * Base screen for the SDK's activities. onCreate passes the screen to ActStackHelper.addActivity,
 * hands the intent's arguments to handleArguments, inflates getLayoutId and then calls initView,
 * so subclasses copy arguments into fields before any view exists and build their views
 * afterwards. finish calls removeActivity, and onNewIntent re-runs the argument step. Shared
 * helpers cover the title bar, a lazily created loading dialog, per-view StateLayout wrappers,
 * hiding the soft keyboard on outside taps, and starting another activity for a result through a
 * headless fragment that passes the result to an ActivityResultCallback.
 */
package com.xy.sxsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.sxsdk.R;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.dialog.LoadingDialog;
import com.xy.sxsdk.frgament.ResultFragment;
import com.xy.sxsdk.frgament.StartForResultFragment;
import com.xy.sxsdk.helper.ActStackHelper;
import com.xy.sxsdk.helper.DialogHelper;
import com.xy.sxsdk.view.container.StateLayout;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Set to this in onCreate; anonymous listeners in subclasses use it as their Context.
     */
    public BaseActivity activity;
    /**
     * Built on the first showLoadingDialog call and reused by every later call until onDestroy.
     */
    LoadingDialog loadingDialog;
    /**
     * StateLayout wrappers keyed by view id; the whole-screen wrapper is stored under
     * android.R.id.content.
     */
    SparseArray<StateLayout> stateLayouts = new SparseArray<>();

    /**
     * Inflated in onCreate right after handleArguments has run.
     */
    @LayoutRes
    protected abstract int getLayoutId();

    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        ActStackHelper.getInstance().addActivity(activity);
        // Runs before setContentView, so handleArguments must not look up views, while initView
        // can rely on any fields it set.
        handleIntent(getIntent());
        setContentView(getLayoutId());
        initView();
    }

    /**
     * Subclasses return true to stop both the title-bar back button and the hardware back key from
     * closing the screen.
     */
    protected boolean shouldInterceptBack() {
        return false;
    }

    /**
     * Returns the cached wrapper for resId, or else wraps the view with that id and caches it. If
     * no view has that id, the whole activity is wrapped once, cached under android.R.id.content
     * and returned. The missing id itself is not cached, so later calls repeat the lookup and get
     * the same shared wrapper.
     */
    public StateLayout getStateLayout(int resId) {
        StateLayout layout = stateLayouts.get(resId);
        if (layout != null) {
            return layout;
        }
        View view = findViewById(resId);
        if (view == null) {
            layout = stateLayouts.get(android.R.id.content);
            if (layout == null) {
                layout = new StateLayout(activity).wrap(this).build();
                stateLayouts.put(android.R.id.content, layout);
            }
        } else {
            layout = new StateLayout(activity).wrap(view).build();
            stateLayouts.put(resId, layout);
        }
        return layout;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets a reused instance pick up the arguments of the new intent through handleArguments.
        handleIntent(intent);
    }

    /**
     * Label and handler for the title bar's right-hand view; subclasses override onAction to react
     * to taps.
     */
    public class TitleAction {
        public String title;

        public TitleAction(String title) {
            super();
            this.title = title;
        }

        public void onAction() {
        }
    }

    /**
     * Fills the title bar and returns this for chaining. If the layout lacks one of the title-bar
     * views, the resulting exception is caught and the steps after it are skipped. A null
     * titleAction leaves the right-hand view untouched.
     */
    protected BaseActivity setTitleBar(String title, final TitleAction titleAction) {
        try {
            findViewById(R.id.all_title_goback_linlay)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!shouldInterceptBack()) {
                                finish();
                            }
                        }
                    });
            ((TextView) findViewById(R.id.all_title_name)).setText(title);
            if (titleAction != null) {
                final int rightId = R.id.all_title_right;
                ((TextView) findViewById(rightId)).setText(titleAction.title);
                findViewById(rightId).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        titleAction.onAction();
                    }
                });
            }
        } catch (Exception e) {
        }

        return this;
    }

    /**
     * Uses the same catch as setTitleBar, so on a screen without a title bar it changes nothing.
     */
    public BaseActivity setTitleText(String title) {
        try {
            ((TextView) findViewById(R.id.all_title_name)).setText(title);
        } catch (Exception e) {
        }
        return this;
    }

    public BaseActivity setTitleLineVisible(boolean visible) {
        try {
            // GONE removes the line and also frees its space in the layout.
            findViewById(R.id.titlebar_line).setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When shouldInterceptBack returns true, the superclass never sees the key, so back does
        // not close the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && shouldInterceptBack()) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing once the screen is finishing. cancelable is passed only when the dialog is
     * first built, so later calls update the description and touch-outside setting but keep the
     * first cancelable value.
     */
    public void showLoadingDialog(boolean canceledOnTouchOutside,boolean cancelable, final String desc) {
        if (isFinishing()){
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.createProgressDialog(this, desc, cancelable);
        }
        loadingDialog.setDesc(desc).show().setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public void showLoading() {
        showLoadingDialog(false,true,"正在加载...");
    }

    public void showLoadingNotCancelable() {
        showLoadingDialog(false,false,"正在加载...");
    }

    /**
     * Does nothing if no dialog has been created yet.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissIfShowing();
        }
    }

    protected void handleArguments(Bundle arguments) {
    }

    /**
     * Prefers the bundle stored under "Bundle", which startActivityForResult adds from
     * HashMapParams. It then falls back to all extras and finally to an empty Bundle, so
     * handleArguments never receives null.
     */
    private void handleIntent(Intent intent) {
        Bundle arguments = intent.getBundleExtra("Bundle");
        if (arguments == null) {
            arguments = intent.getExtras();
        }
        if (null == arguments) {
            arguments = new Bundle();
        }
        handleArguments(arguments);
    }

    /**
     * Compares the touch point with the view's bounds in window coordinates, using strict
     * inequalities, so a touch exactly on an edge counts as outside. Example: a view at left 100
     * with width 200 accepts x only between 100 and 300, both excluded.
     */
    private static boolean isTouchInside(View view, MotionEvent event) {
        final int[] leftTop = {0, 0};
        view.getLocationInWindow(leftTop);
        int left = leftTop[0], top = leftTop[1];
        int bottom = top + view.getHeight(), right = left + view.getWidth();
        return event.getX() > left && event.getX() < right
                && event.getY() > top && event.getY() < bottom;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the initial press is checked, so a drag that starts inside the field and moves out
        // leaves the keyboard open.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (v != null && v instanceof EditText) {
                if (!isTouchInside(v, event)) {

                    hideKeyboard();
                }
            }

        }
        // The event is always passed on, so the tap still reaches its target after the keyboard is
        // hidden.
        return super.dispatchTouchEvent(event);
    }

    public void hideKeyboard() {//关闭键盘
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A focused view is needed because the keyboard is hidden through that view's window
        // token.
        if ((manager.isActive()) && (getCurrentFocus() != null)) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null)
            loadingDialog.release();
        if (stateLayouts != null) {
            stateLayouts.clear();
        }
    }

    @Override
    public void finish() {
        // Keeps ActStackHelper's list in step with screens closed through finish.
        ActStackHelper.getInstance().removeActivity(activity);
        super.finish();
    }

    public void startActivityForResult(Class cls, HashMapParams params, final ActivityResultCallback callback){
        startActivityForResult(this,cls,params,callback);
    }

    /**
     * A null context is ignored. A headless fragment tagged "__start_for_result" is looked up, and
     * added only if absent. executePendingTransactions attaches it at once so it can start the
     * activity in the same call. The callback is set on that fragment on every call, and every
     * launch uses request code 0x110.
     */
    public static void startActivityForResult(final Activity context, Class cls, HashMapParams params, final ActivityResultCallback callback) {
        if (context==null){
            return;
        }
        // FragmentActivity hosts use the support fragment manager with StartForResultFragment;
        // other activities use the platform one with ResultFragment.
        if (context instanceof FragmentActivity){
            StartForResultFragment fragment = (StartForResultFragment)((FragmentActivity)context).getSupportFragmentManager().findFragmentByTag("__start_for_result");
            FragmentActivity fragmentActivity = (FragmentActivity)context;
            if(fragment == null) {
                fragment = new StartForResultFragment();
                fragmentActivity.getSupportFragmentManager().beginTransaction().add(fragment, "__start_for_result").commitAllowingStateLoss();
                fragmentActivity.getSupportFragmentManager().executePendingTransactions();
            }
            fragment.setListener(callback);
            Intent intent = new Intent();
            if(params != null){
                // The intent is built from params and also carries their bundle under "Bundle",
                // which handleIntent reads first. setClass afterwards fixes the target to cls.
                intent = params.toIntent();
                intent.putExtra("Bundle", params.toBundle());
            }
            intent.setClass(context, cls);
            fragment.startActivityForResult(intent, 0x110);
        }else {
            ResultFragment fragment = (ResultFragment)context.getFragmentManager().findFragmentByTag("__start_for_result");
            if (fragment == null) {
                fragment = new ResultFragment();
                context.getFragmentManager().beginTransaction().add(fragment, "__start_for_result").commitAllowingStateLoss();
                context.getFragmentManager().executePendingTransactions();
            }
            fragment.setListener(callback);
            Intent intent = new Intent();
            if(params != null) {
                intent = params.toIntent();
                intent.putExtra("Bundle", params.toBundle());
            }
            intent.setClass(context, cls);
            fragment.startActivityForResult(intent, 0x110);
        }
    }
}
