package com.vellalor.doctorplus.ui.consultation

import com.vellalor.doctorplus.base.BaseAndroidViewModel

/**
 *  @description : 问诊主界面
 */
class ConsultationMainViewModel : BaseAndroidViewModel() {

}
