/*
 * Empty repository with no members of its own; it only inherits from BaseRepository.
 */
package com.vellalor.doctorplus.ui.make

import com.vellalor.doctorplus.base.BaseRepository

class VideoAdvisoryMakeRepository : BaseRepository()
