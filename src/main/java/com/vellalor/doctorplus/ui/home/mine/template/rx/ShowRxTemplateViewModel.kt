/*
 * Holds no state, so the activity's subscribeUi has nothing to observe from it.
 */
package com.vellalor.doctorplus.ui.home.mine.template.rx

import com.vellalor.doctorplus.base.BaseAndroidViewModel

class ShowRxTemplateViewModel : BaseAndroidViewModel() {

}
