/*
 * Immutable pair of a diagnosis id and its display name.
 */
package com.vellalor.doctorplus.ui.make.bean

data class DiseaseBean(
    val diagnoseId: String,
    val diagnoseName: String
)
