/*
 * Empty repository type for store selection, adding nothing to BaseRepository.
 */
package com.vellalor.doctorplus.ui.share.selectstore

import com.vellalor.doctorplus.base.BaseRepository

class SelectStoreRepository : BaseRepository()
