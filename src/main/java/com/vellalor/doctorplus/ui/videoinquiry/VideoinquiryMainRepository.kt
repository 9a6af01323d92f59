/*
 * Repository for the video inquiry home screen; it declares no members.
 */
package com.vellalor.doctorplus.ui.videoinquiry

import com.vellalor.doctorplus.base.BaseRepository

class VideoinquiryMainRepository:BaseRepository() {
}
