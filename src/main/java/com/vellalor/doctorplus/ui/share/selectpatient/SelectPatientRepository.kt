/*
 * Empty repository type for patient selection, adding nothing to BaseRepository.
 */
package com.vellalor.doctorplus.ui.share.selectpatient

import com.vellalor.doctorplus.base.BaseRepository

class SelectPatientRepository : BaseRepository()
