/*
 * View model for the template screen that adds nothing to BaseAndroidViewModel.
 */
package com.vellalor.doctorplus.ui.template

import com.vellalor.doctorplus.base.BaseAndroidViewModel

class TemplateViewModel : BaseAndroidViewModel(){

}
