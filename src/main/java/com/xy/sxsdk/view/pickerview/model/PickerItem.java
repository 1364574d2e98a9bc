package com.xy.sxsdk.view.pickerview.model;

import java.util.List;

/**
 * One entry of an OptionPicker column.
 */
public interface PickerItem {

    /**
     * The text shown in the wheel.
     */
    CharSequence getCharSequence();

    /**
     * The value setSelectedWithValues looks for.
     */
    String getValue();

    /**
     * The entries of the next column while this one is selected; null when there are none.
     */
    List<? extends PickerItem> getSubs();
}
