/*
 * Repository that adds nothing to what BaseRepository provides.
 */
package com.vellalor.doctorplus.ui.template

import com.vellalor.doctorplus.base.BaseRepository

class TemplateRepository : BaseRepository(){

}
