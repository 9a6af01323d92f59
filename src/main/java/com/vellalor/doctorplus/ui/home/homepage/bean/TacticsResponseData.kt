/*
 * Holds one page of TacticsBean items, its page number and whether more follow.
 */
package com.vellalor.doctorplus.ui.home.homepage.bean

data class TacticsResponseData (
        val next : Boolean,
        val pageNum : Long,
        val list : MutableList<TacticsBean>
)
