/*
 * Wraps one Consultation; being var, it can be reassigned after construction.
 */
package com.vellalor.doctorplus.ui.prescription.data

data class PatientInfoResponseData(var consultation: Consultation)
