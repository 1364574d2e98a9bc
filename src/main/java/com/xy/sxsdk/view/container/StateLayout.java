package com.xy.sxsdk.view.container;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xy.sxsdk.R;

/**
 * Takes the place of a view (or of an activity's content) and shows either that view, a loading
 * view or an error view with a retry button.
 */
public class StateLayout extends FrameLayout {

    public interface OnRetryListener {
        void onRetry(View v);
    }

    private View contentView;
    private View loadingView;
    private View errorView;
    private OnRetryListener onRetryListener;

    public StateLayout(Context context) {
        super(context);
    }

    /**
     * The view whose place this layout takes in build().
     */
    public StateLayout wrap(View view) {
        this.contentView = view;
        return this;
    }

    /**
     * The root of the activity's content view.
     */
    public StateLayout wrap(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return wrap(content.getChildAt(0));
    }

    /**
     * Puts this layout where the wrapped view was, with its layout params, and the view inside it.
     * The content is shown first.
     */
    public StateLayout build() {
        ViewGroup parent = (ViewGroup) contentView.getParent();
        int index = parent.indexOfChild(contentView);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        parent.removeViewAt(index);
        parent.addView(this, index, params);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LayoutInflater inflater = LayoutInflater.from(getContext());
        loadingView = inflater.inflate(R.layout.sdk_view_state_loading, this, false);
        errorView = inflater.inflate(R.layout.sdk_view_state_error, this, false);
        addView(loadingView);
        addView(errorView);
        errorView.findViewById(R.id.btn_state_retry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRetryListener != null) {
                    onRetryListener.onRetry(v);
                }
            }
        });
        showContent();
        return this;
    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        this.onRetryListener = onRetryListener;
    }

    public void showContent() {
        show(contentView);
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showError() {
        show(errorView);
    }

    private void show(View shown) {
        contentView.setVisibility(shown == contentView ? VISIBLE : GONE);
        loadingView.setVisibility(shown == loadingView ? VISIBLE : GONE);
        errorView.setVisibility(shown == errorView ? VISIBLE : GONE);
    }
}
