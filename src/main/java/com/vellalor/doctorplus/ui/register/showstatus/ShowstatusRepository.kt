/*
 * Repository for the status screen that adds nothing beyond what BaseRepository provides.
 */
package com.vellalor.doctorplus.ui.register.showstatus

import com.vellalor.doctorplus.base.BaseRepository

class ShowstatusRepository : BaseRepository() {

}
