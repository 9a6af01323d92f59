/*
 * Holds no state; it only supplies the view-model type that FansDetailActivity's base class needs.
 */
package com.vellalor.doctorplus.ui.home.history.fans.detail

import com.vellalor.doctorplus.base.BaseAndroidViewModel

class FansDetailViewModel : BaseAndroidViewModel()
