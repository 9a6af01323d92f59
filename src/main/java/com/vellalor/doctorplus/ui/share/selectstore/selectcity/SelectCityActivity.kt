/*
 * Lets the user pick a city from two linked lists and returns it to the caller. initView sets up
 * both lists and posts startFetchCities. subscribeUi passes a successful response to showCities.
 * showCities flattens the groups into one city list, with a heading row before each group, and
 * gives the groups themselves to the initials list. Tapping an initial scrolls the city list to
 * the heading whose spellIndex matches it. Tapping a real city row sets RESULT_OK with that
 * CityBean and finishes.
 */
package com.vellalor.doctorplus.ui.share.selectstore.selectcity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.share.selectstore.selectcity.adapter.CityAdapter
import com.vellalor.doctorplus.ui.share.selectstore.selectcity.adapter.InitialsCityAdapter
import com.vellalor.doctorplus.ui.share.selectstore.selectcity.bean.CityBean
import com.vellalor.doctorplus.ui.share.selectstore.selectcity.bean.SandInitialsCityBean
import kotlinx.android.synthetic.main.activity_select_city.*

/**
 * 选择城市: the cities grouped by initial, a letter row heading each group, with the initials
 * beside them to jump to a group. Shows the city passed as KEY_LAST_CITY; a tapped city goes back
 * as a CityBean under KEY_RESULT_CITY.
 */
class SelectCityActivity : BaseActivity<SelectCityViewModel>() {

    // Holds heading rows and city rows together, in group order. The initials tap relies on that
    // order when it searches with indexOfFirst.
    private lateinit var cityAdapter: CityAdapter
    private lateinit var initialsCityAdapter: InitialsCityAdapter

    override fun getContentViewId(): Int {
        return R.layout.activity_select_city
    }

    override fun initView() {
        // When the extra is missing, the label is empty rather than null.
        last_city.text = intent.getStringExtra("KEY_LAST_CITY") ?: ""

        city_recyclerview.layoutManager = LinearLayoutManager(this)
        // Starts with no data; rows arrive only through showCities after a successful fetch.
        cityAdapter = CityAdapter(null)
        cityAdapter.setOnItemClickListener { adapter, view, position ->
            val city = adapter.getItem(position) as CityBean
            // Letter rows (empty code) are headings, not cities.
            if (city.code.isNotEmpty()) {
                val intent = Intent()
                intent.putExtra("KEY_RESULT_CITY", city)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        city_recyclerview.adapter = cityAdapter

        initials_recyclerview.layoutManager = LinearLayoutManager(this)
        initialsCityAdapter = InitialsCityAdapter(null)
        initialsCityAdapter.setOnItemClickListener { adapter, view, position ->
            initialsCityAdapter.data.forEachIndexed { index, bean -> bean.selected = index == position }
            // selected was just reset on every initial, so all rows are redrawn and only the
            // tapped one shows as selected.
            initialsCityAdapter.notifyDataSetChanged()
            // Scrolls the city list to the letter row of the tapped initial.
            val index = initialsCityAdapter.data[position].index
            // Heading rows are the only rows with an empty code, so this finds the first row of
            // the tapped group. For example, if the matching heading sits at position 12, row 12
            // is scrolled to the top with no offset.
            val headerPosition = cityAdapter.data.indexOfFirst { it.code.isEmpty() && it.spellIndex == index }
            (city_recyclerview.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(headerPosition, 0)
        }
        initials_recyclerview.adapter = initialsCityAdapter

        // Clicks on the back view land in onClick below.
        back.setOnClickListener(this)

        // Posts the trigger for the city fetch; its result comes back through citiesResponse in
        // subscribeUi.
        mViewModel.startFetchCities.value = true
    }

    override fun subscribeUi(viewModel: SelectCityViewModel) {
        // On success the grouped list goes to showCities; on error only the message is shown. Any
        // other status is ignored.
        viewModel.citiesResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> it.data?.let { data -> showCities(data.indexList) }
                Status.ERROR -> showToast(it.message)
            }
        })
    }

    // Groups A (2 cities) and B (1 city) become [A heading, a1, a2, B heading, b1], 5 rows. Each
    // heading sets only spellIndex, and both click handlers treat it as a heading because its code
    // is empty.
    private fun showCities(indexList: MutableList<SandInitialsCityBean>) {
        val cityList = mutableListOf<CityBean>()
        indexList.forEach {
            cityList.add(CityBean(spellIndex = it.index))
            cityList.addAll(it.cityList)
        }
        cityAdapter.setNewData(cityList)
        // The initials get the same group list, so each initial's position follows its group's
        // order in the city list.
        initialsCityAdapter.setNewData(indexList)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()
        }
    }
}
