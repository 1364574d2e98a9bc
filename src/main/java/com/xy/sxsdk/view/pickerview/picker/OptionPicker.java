/*
 * Each column's list comes from items(level): either a fixed list, or the subs of the selected
 * item one column to the left, found by recursing leftward. The selected array holds one index per
 * column. A wheel change stores its index and refreshes only the columns to its right, while
 * setData and setSelectedWithValues refresh from column 0. Confirm reports a copy of the indices
 * and the items they point at.
 */
package com.xy.sxsdk.view.pickerview.picker;

import android.content.Context;
import android.widget.NumberPicker;

import com.xy.sxsdk.view.pickerview.model.PickerItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Picker of one or more linked columns: column i shows data[i] when setData gave it, else the
 * subs of the item selected in column i - 1.
 */
public class OptionPicker extends BasePicker {

    public interface OnOptionSelectListener {
        void onOptionSelect(OptionPicker picker, int[] itemIndices, PickerItem[] items);
    }

    public static class Builder {
        private final Context context;
        private final int levels;
        private final OnOptionSelectListener listener;

        public Builder(Context context, int levels, OnOptionSelectListener listener) {
            this.context = context;
            this.levels = levels;
            this.listener = listener;
        }

        public OptionPicker build() {
            return new OptionPicker(context, levels, listener);
        }
    }

    private final OnOptionSelectListener listener;
    private final NumberPicker[] wheels;
    private final int[] selected;
    /**
     * May hold fewer lists than there are columns; the columns beyond it are derived from subs. It
     * is null until setData.
     */
    private List<? extends PickerItem>[] data;

    OptionPicker(Context context, int levels, OnOptionSelectListener listener) {
        super(context);
        this.listener = listener;
        wheels = new NumberPicker[levels];
        selected = new int[levels];
        for (int i = 0; i < levels; i++) {
            final int level = i;
            wheels[i] = addWheel(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    selected[level] = newVal;
                    // The columns after this one follow the new choice.
                    refresh(level + 1);
                }
            });
        }
    }

    /**
     * Resets every selection to the first row. For example, setData(provinces) on a three-column
     * picker fixes column 0 and lets columns 1 and 2 follow subs.
     */
    public void setData(List<? extends PickerItem>... data) {
        this.data = data;
        Arrays.fill(selected, 0);
        refresh(0);
    }

    /**
     * Selects, column by column, the item whose getValue() equals values[i]; a value not found
     * leaves the column's selection as it is.
     */
    public void setSelectedWithValues(String... values) {
        // Columns are matched left to right, so each column's list is looked up with the selection
        // just chosen in the column before it. Values beyond the column count are ignored, and
        // columns without a value keep their selection.
        for (int level = 0; level < wheels.length && level < values.length; level++) {
            List<? extends PickerItem> items = items(level);
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getValue() != null && items.get(i).getValue().equals(values[level])) {
                    selected[level] = i;
                    break;
                }
            }
        }
        refresh(0);
    }

    private List<? extends PickerItem> items(int level) {
        List<? extends PickerItem> items = null;
        if (data != null && level < data.length) {
            items = data[level];
        } else if (level > 0) {
            List<? extends PickerItem> parents = items(level - 1);
            // A stale index past the end of the parent list, or an empty parent list, leaves this
            // column empty rather than throwing.
            if (selected[level - 1] < parents.size()) {
                items = parents.get(selected[level - 1]).getSubs();
            }
        }
        // Returns an empty list rather than null, so callers can always call size() and get()
        // within it.
        return items != null ? items : Collections.<PickerItem>emptyList();
    }

    private void refresh(int fromLevel) {
        for (int level = fromLevel; level < wheels.length; level++) {
            List<? extends PickerItem> items = items(level);
            String[] labels = new String[items.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = String.valueOf(items.get(i).getCharSequence());
            }
            // A selection the new list can't hold falls back to row 0; for example, index 4 with a
            // new 3-item list becomes 0.
            if (selected[level] >= labels.length) {
                selected[level] = 0;
            }
            setLabels(wheels[level], labels, selected[level]);
        }
    }

    @Override
    protected void onConfirm() {
        PickerItem[] items = new PickerItem[wheels.length];
        for (int level = 0; level < wheels.length; level++) {
            List<? extends PickerItem> list = items(level);
            // An empty column reports a null item, while its index stays 0.
            items[level] = selected[level] < list.size() ? list.get(selected[level]) : null;
        }
        if (listener != null) {
            // The clone keeps the listener from changing the picker's own selections.
            listener.onOptionSelect(this, selected.clone(), items);
        }
    }
}
