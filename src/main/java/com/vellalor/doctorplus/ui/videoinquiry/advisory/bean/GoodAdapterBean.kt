/*
 * Holds a western or Chinese medicine for one list entry; chineseGoodBean defaults to null.
 */
package com.vellalor.doctorplus.ui.videoinquiry.advisory.bean

import com.vellalor.doctorplus.ui.prescription.data.ChineseMedicine
import com.vellalor.doctorplus.ui.prescription.data.WesternMedicine

data class GoodAdapterBean(
    val westGoodBean: WesternMedicine?,
    val chineseGoodBean: ChineseMedicine? = null
)
