/* Stand-in for Android-PickerView (contrarywind wheelview): IPickerViewData, implemented by items
 * that supply their own text for a picker row. */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
