/*
 * Carries a prescription id; as a plain class it has no data-class equality or copy.
 */
package com.vellalor.doctorplus.ui.prescription.data

class PostPrescriptionResponseData(val prescriptionId: Long)
