/*
 * Subclasses call addWheel once per column in their constructor and refill a wheel with setLabels
 * whenever its options change. The selection they keep from the change listeners is what onConfirm
 * reads. Cancel only closes the dialog and calls back nothing.
 */
package com.xy.sxsdk.view.pickerview.picker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.xy.sxsdk.R;
import com.xy.sxsdk.dialog.base.BaseDialog;

/**
 * Dialog of NumberPicker wheels side by side with cancel and confirm buttons; confirm dismisses
 * it and calls onConfirm.
 */
abstract class BasePicker {

    protected final BaseDialog dialog;
    private final LinearLayout wheelLayout;

    BasePicker(Context context) {
        dialog = new BaseDialog(context, R.layout.sdk_view_picker);
        View root = dialog.getContentView();
        wheelLayout = root.findViewById(R.id.ll_picker_wheels);
        root.findViewById(R.id.btn_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissIfShowing();
            }
        });
        root.findViewById(R.id.btn_picker_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissIfShowing();
                onConfirm();
            }
        });
    }

    protected abstract void onConfirm();

    public void show() {
        dialog.show();
    }

    /**
     * Wheels appear left to right in call order. A zero width with weight 1 gives each an equal
     * share, so three wheels take a third of the row each.
     */
    protected NumberPicker addWheel(NumberPicker.OnValueChangeListener listener) {
        NumberPicker wheel = new NumberPicker(wheelLayout.getContext());
        // Scroll only; the wheel's text box opens no keyboard.
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        wheel.setOnValueChangedListener(listener);
        wheelLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /**
     * Shows labels in the wheel, index selected; an empty column shows one blank row.
     */
    protected static void setLabels(NumberPicker wheel, String[] labels, int selected) {
        // The old labels are cleared before the range changes, so the wheel never pairs the new
        // range with a labels array of another length.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        // No labels still gives the range 0 to 0, which the one blank row fills; selected must
        // then be 0.
        wheel.setMaxValue(Math.max(labels.length - 1, 0));
        wheel.setDisplayedValues(labels.length == 0 ? new String[]{""} : labels);
        wheel.setValue(selected);
        wheel.setWrapSelectorWheel(false);
    }
}
