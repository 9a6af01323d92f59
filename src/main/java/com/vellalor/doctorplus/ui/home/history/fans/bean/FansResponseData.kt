/*
 * One page of fans plus paging metadata: whether another page exists, and the total count.
 */
package com.vellalor.doctorplus.ui.home.history.fans.bean

data class FansResponseData(val list: List<FansResponseBean>,
                            val next: Boolean,
                            val pageNum: Long,
                            val pageSize: String = "20",
                            val total: Long)
