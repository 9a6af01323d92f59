/*
 * Declares a repository that adds nothing to BaseRepository.
 */
package com.vellalor.doctorplus.ui.prescription.sharerxdetail

import com.vellalor.doctorplus.base.BaseRepository

class ShareRxDetailRepository : BaseRepository()
