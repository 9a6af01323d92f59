/*
 * Request body pairing one patient with the group to add them to.
 */
package com.vellalor.doctorplus.ui.home.history.change.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class AddPatientToGroupRequestBean(val groupId: String, val patientId: String) : BaseRequestBean()
