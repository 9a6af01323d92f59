package com.vellalor.doctorplus.ui.consultation

import com.vellalor.doctorplus.base.BaseRepository

/**
 *  @description : 问诊主界面
 */
class ConsultationMainRepository : BaseRepository() {


}
