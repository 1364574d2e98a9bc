/*
 * Adapts a job label and its index to PickerItem: the picker shows value, gets the index as a
 * string (index 3 gives "3") and no sub-items.
 */
package com.xy.sxsdk.bean.other;

import com.xy.sxsdk.view.pickerview.model.PickerItem;

import java.util.List;

public class JobBean implements PickerItem {

    public String value;
    public int index;

    public JobBean(String value, int index) {
        this.value = value;
        this.index = index;
    }

    @Override
    public CharSequence getCharSequence() {
        return value;
    }

    @Override
    public String getValue() {
        return "" + index;
    }

    @Override
    public List<? extends PickerItem> getSubs() {
        return null;
    }
}
