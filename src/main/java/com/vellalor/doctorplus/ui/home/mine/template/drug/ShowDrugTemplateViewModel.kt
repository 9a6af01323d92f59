/*
 * Empty view model that supplies ShowDrugTemplateActivity's BaseActivity type argument and holds
 * no state.
 */
package com.vellalor.doctorplus.ui.home.mine.template.drug

import com.vellalor.doctorplus.base.BaseAndroidViewModel

class ShowDrugTemplateViewModel : BaseAndroidViewModel() {
}
