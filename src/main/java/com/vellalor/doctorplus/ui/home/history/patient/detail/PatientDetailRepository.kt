/*
 * Repository for the patient detail screen that adds nothing to BaseRepository.
 */
package com.vellalor.doctorplus.ui.home.history.patient.detail

import com.vellalor.doctorplus.base.BaseRepository

class PatientDetailRepository:BaseRepository()
