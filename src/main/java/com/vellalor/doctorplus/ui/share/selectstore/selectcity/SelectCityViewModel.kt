/*
 * Exposes the city list to the screen. Any non-null value set on startFetchCities starts a fresh
 * repository fetch through switchMap, and that result replaces the previous source in
 * citiesResponse; null switches to AbsentLiveData.
 */
package com.vellalor.doctorplus.ui.share.selectstore.selectcity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.share.selectstore.selectcity.bean.CitiesResponseData

class SelectCityViewModel: BaseAndroidViewModel() {
    private val selectCityRepository = SelectCityRepository()


    val startFetchCities = MutableLiveData<Boolean>()
    /**
     * switchMap runs the block on every new value, so setting true twice starts two requests.
     */
    val citiesResponse: LiveData<Resource<CitiesResponseData>> = Transformations.switchMap(startFetchCities) {
        if (it == null) AbsentLiveData.create()
        else selectCityRepository.fetchCities()
    }
}
