/*
 * Pairs two mutable lists of Disease, firstList and secondList.
 */
package com.vellalor.doctorplus.ui.prescription.data

data class DiseaseResponseData(

    var firstList: MutableList<Disease>,
    var secondList: MutableList<Disease>
)
