/*
 * Adds no members of its own; all its behaviour is inherited from BaseRepository.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorhomepager.editinfo

import com.vellalor.doctorplus.base.BaseRepository

class EditInfoRepository:BaseRepository() {

}
