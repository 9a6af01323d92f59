/*
 * Wraps the list of groups returned in a list field.
 */
package com.vellalor.doctorplus.ui.home.history.manage.bean

data class GroupListResponseData(
    val list: MutableList<GroupListBean>
)
