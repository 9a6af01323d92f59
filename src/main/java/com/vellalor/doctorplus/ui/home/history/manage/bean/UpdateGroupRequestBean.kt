/*
 * Carries a group's id, as a string, and its new name.
 */
package com.vellalor.doctorplus.ui.home.history.manage.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class UpdateGroupRequestBean(
    val id:String,
    val groupsName:String
):BaseRequestBean()
