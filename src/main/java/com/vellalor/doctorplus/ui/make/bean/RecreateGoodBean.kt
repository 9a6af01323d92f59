/*
 * Immutable record of one goods line: product details, stock, usage, frequency, quantities and
 * remarks.
 */
package com.vellalor.doctorplus.ui.make.bean

/**
 * Every field is non-null with no default, so all must be supplied; goodStock is Long, the counts
 * Int.
 */
data class RecreateGoodBean(
        val code: String,
        val mom: String,
        val name: String,
        val specification: String,
        val factory: String,
        val goodStock: Long,
        val otcFlag: Int,
        val usageName: String,
        val usageId: String,
        val number: Int,
        val antiComments: String,
        val frequencyRemark: String,
        val frequencyId: String,
        val frequencyName: String,
        val days: Int,
        val perUnit: String,
        val perNumber: Int,
        val zyRemark: String
)
