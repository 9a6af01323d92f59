/* Stand-in for Android-PickerView: PickerOptions, the settings an OptionsPickerBuilder hands to the
 * OptionsPickerView it builds. */
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    /** When the first column changes, the columns after it go back to their first row. */
    public boolean restoreItem;
}
