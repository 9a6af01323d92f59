/*
 * Wraps the mutable ModuleBean list returned under consultationItem.
 */
package com.vellalor.doctorplus.ui.home.homepage.bean

data class HomepageModuleResponseData(
    val consultationItem: MutableList<ModuleBean>
)
