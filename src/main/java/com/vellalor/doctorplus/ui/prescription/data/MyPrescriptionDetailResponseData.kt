/*
 * Wraps a single Prescription as the whole payload of a detail response.
 */
package com.vellalor.doctorplus.ui.prescription.data

data class MyPrescriptionDetailResponseData(val prescription: Prescription)
