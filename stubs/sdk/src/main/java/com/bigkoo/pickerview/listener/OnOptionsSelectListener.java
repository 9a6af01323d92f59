/* Stand-in for Android-PickerView: OnOptionsSelectListener, told the chosen row of each column
 * (0 for unused columns) and the confirm button when the user confirms an options picker. */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
