/*
 * Holds one drug entry; the adapter reads name, factory, specification, goodStock, otcFlag and
 * o2oLimit.
 */
package com.vellalor.doctorplus.ui.template.drug.bean

data class DrugTemplateBean(
        val code: String,
        val mom: String,
        val factory: String,
        val goodStock: Long,
        val name: String,
        val otcFlag: Int,
        val specification: String,
        val strictFlag: Int,
        val unit: String,
        val usage: String,
        val o2oLimit: Int
)
