/*
 * Lets the user pick a physical store near their own location or near a place they search for, and
 * returns it to the hosting activity. initView starts a single AMap location request, and
 * onLocationChanged fills in the city and address labels, then posts the coordinates to
 * viewModel.fetchNearbyStores. subscribeUi's observer then fills the store list. Typing a keyword
 * starts a POI search in selectCity, whose results replace the store list. Tapping a result posts
 * that place's coordinates instead. selectCity, wantCallPhone and poiQuery carry state between
 * these callbacks, and the lateinit client and adapters must be set by initView before any
 * callback touches them.
 */
package com.vellalor.doctorplus.ui.share.selectstore.entity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.share.selectstore.entity.adapter.EntityStoreAdapter
import com.vellalor.doctorplus.ui.share.selectstore.entity.adapter.SearchAddressAdapter
import com.vellalor.doctorplus.ui.share.selectstore.entity.bean.NearbyStoresRequestBean
import com.vellalor.doctorplus.ui.share.selectstore.entity.bean.StoreBean
import com.vellalor.doctorplus.ui.share.selectstore.selectcity.SelectCityActivity
import com.vellalor.doctorplus.ui.share.selectstore.selectcity.bean.CityBean
import com.vellalor.doctorplus.util.DebugLog
import com.vellalor.doctorplus.widget.DividerLine

/**
 * @describe 选择实体店页面
 */
class SelectEntityStoreFragment : BaseFragment<SelectEntityStoreViewModel>() , AMapLocationListener, PoiSearch.OnPoiSearchListener  {

    //声明mlocationClient对象
    private lateinit var mlocationClient: AMapLocationClient

    /**
     * Both adapters are lateinit and assigned in initView; touching either one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var entityStoreAdapter: EntityStoreAdapter
    private  lateinit var searchAddressAdapter: SearchAddressAdapter

    /**
     * These request codes only have to differ from each other: they route answers in
     * onRequestPermissionsResult and onActivityResult.
     */
    private val phonePermissionRequestCode = 0x1003
    private val requestSelectCityCode = 0x2104

    /**
     * Holds the tapped store's number across the permission dialog, because
     * onRequestPermissionsResult gets no row to read it from.
     */
    private var wantCallPhone= ""

    //选中的城市
    private var selectCity = ""

    // The latest keyword search; only its answer is shown.
    private var poiQuery: PoiSearch.Query? = null

    /**
     * Takes no arguments, so the fragment starts with no city or location and finds them itself.
     */
    companion object {
        fun onNewInstance() =
            SelectEntityStoreFragment()
    }

    override fun getContentViewId() = R.layout.fragment_select_entity_store

    /**
     * On SUCCESS the loading dialog is closed, and with non-null data the keyword results are
     * hidden and the store list is replaced wholesale. Any other status or a null value falls
     * through the when and does nothing.
     */
    override fun subscribeUi(viewModel: SelectEntityStoreViewModel) {
        viewModel.nearbyStoresResponse.observe(this, Observer {
            when(it?.status){
                Status.SUCCESS -> {
                    dismissPostLoading()
                    it.data?.let { dataBean ->
                        requireView().findViewById<RecyclerView>(R.id.search_address_recyclerview).visibility  =  View.GONE
                        requireView().findViewById<LinearLayout>(R.id.layout_main).visibility  =  View.VISIBLE
                        entityStoreAdapter.setNewData(dataBean.list)
                    }
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
            }
        })
    }

    override fun initView() {
        // The dialog stays up until onLocationChanged receives a non-null location.
        showPostLoading( "定位中...")

        //初始化client
        mlocationClient = AMapLocationClient(activity)
        //设置定位回调监听
        mlocationClient.setLocationListener(this)
        //声明mLocationOption对象
        val mLocationOption = AMapLocationClientOption()
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //返回地址信息
        mLocationOption.isNeedAddress = true
        //获取最新的一次定位结果
        mLocationOption.isOnceLocationLatest = true
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption)
        //启动定位
        mlocationClient.startLocation()

        requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(DividerLine())
        // Starts with no data; rows appear only once subscribeUi delivers a response.
        entityStoreAdapter = EntityStoreAdapter(null)
        entityStoreAdapter.setOnItemChildClickListener { adapter, view, position ->
            val dataBean : StoreBean = adapter.getItem(position) as StoreBean
            when (view.id) {
                //选择实体店(返回选择的实体店)
                R.id.item_view -> {

                    // The chosen StoreBean goes back under "KEY_RESULT_STORE" with RESULT_OK, and
                    // the activity closes, so only one store can be chosen per visit.
                    val intent = Intent()
                    intent.putExtra("KEY_RESULT_STORE",dataBean)

                    activity?.setResult(Activity.RESULT_OK,intent)
                    activity?.finish()
                }
                //联系实体店电话
                R.id.tel -> {
                    // A store with an empty number ignores the tap.
                    if(dataBean.tel.isNotEmpty()){
                        wantCallPhone = dataBean.tel
                        // Below Android M the permission is granted at install, so the call is
                        // placed at once. Otherwise the call waits for onRequestPermissionsResult.
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED)) {
                            requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), phonePermissionRequestCode)
                        } else {
                            toCall()
                        }
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = entityStoreAdapter

        requireView().findViewById<RecyclerView>(R.id.search_address_recyclerview).layoutManager = LinearLayoutManager(activity)
        searchAddressAdapter = SearchAddressAdapter(null)
        // Clearing the keyword below fires afterTextChanged with "", which drops poiQuery and
        // swaps the store list back in. The city label is left as it was.
        searchAddressAdapter.setOnItemClickListener { adapter, view, position ->
            val dataBean : PoiItem = adapter.getItem(position) as PoiItem
            //地址栏展示点中的地址
            requireView().findViewById<TextView>(R.id.address_text).text = dataBean.snippet
            ///清空输入框文字
            requireView().findViewById<EditText>(R.id.search_keyword).setText("")
            //展示列表数据
            showfetchLoading()
            // Coordinates travel as Double.toString text, for example 22.54 becomes "22.54".
            viewModel.fetchNearbyStores.value = NearbyStoresRequestBean(dataBean.latLonPoint.latitude.toString(),dataBean.latLonPoint.longitude.toString())
        }
        requireView().findViewById<RecyclerView>(R.id.search_address_recyclerview).adapter = searchAddressAdapter

        // 添加搜索文字监听事件
        requireView().findViewById<EditText>(R.id.search_keyword).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // Setting poiQuery to null makes any answer still in flight fail the check in
                    // onPoiSearched, so a late result cannot reopen the list.
                    if("" == s.toString()){
                        poiQuery = null
                        requireView().findViewById<ImageView>(R.id.clear_up).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.cancel_search).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.search_address_recyclerview).visibility  =  View.GONE
                        requireView().findViewById<LinearLayout>(R.id.layout_main).visibility  =  View.VISIBLE
                    }else{
                        requireView().findViewById<ImageView>(R.id.clear_up).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.cancel_search).visibility = View.VISIBLE
                        //初始化地址定位查询条件
                        val query = PoiSearch.Query(s.toString(), "", selectCity)
                        poiQuery = query
                        //设置每页最多返回多少条poiItem
                        query.pageSize = 30
                        //设置查询页码
                        query.pageNum = 1
                        // 查询
                        val poiSearch  = PoiSearch(activity, query)
                        poiSearch.setOnPoiSearchListener(this@SelectEntityStoreFragment)
                        // A new search is started on every text change; onPoiSearched shows only
                        // the answer to the latest one.
                        poiSearch.searchPOIAsyn()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // The fragment itself handles these clicks, and onClick tells them apart by view id.
        requireView().findViewById<ImageView>(R.id.refresh).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_select_city).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.clear_up).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.cancel_search).setOnClickListener(this)

    }

    override fun isShareViewModel() = false

    override fun onDestroyView() {
        // The client made in initView goes with the view, so no fix reaches a fragment without one.
        mlocationClient.onDestroy()
        super.onDestroyView()
    }

    /**
     * Only a RESULT_OK answer with data from the city picker is handled. It changes the label and
     * the city used by later keyword searches, but the store list is not fetched again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            requestSelectCityCode ->{
                if(resultCode == Activity.RESULT_OK){
                    data?.let {
                        // The !! throws if the picker returns RESULT_OK without a CityBean.
                        val bean  =  it.getParcelableExtra<CityBean>("KEY_RESULT_CITY")!!
                        requireView().findViewById<TextView>(R.id.city_name).text = bean.name
                        selectCity = bean.name
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // Every permission must be granted. An empty grantResults array, as after a cancelled
            // dialog, counts as a denial and shows the toast.
            phonePermissionRequestCode -> if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                //同意
                toCall()
            } else {
                //没有权限,
                showToast("请允许使用电话权限")
            }

            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * 高德定位回调
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // A null location is ignored and leaves the loading dialog showing.
        if(amapLocation == null) {
            return
        }
        // The dialog is closed even for a failed location. A non-zero errorCode then skips
        // everything below, so no store query is made.
        dismissPostLoading()
        //可在其中解析amapLocation获取相应内容。
        if(amapLocation.errorCode == 0){
            DebugLog.i("onLocationChanged: 定位成功回调${amapLocation}")
            //定位结果中城市为空时，通过逆地理编码获取
            if(amapLocation.city.isNotEmpty()){
                requireView().findViewById<TextView>(R.id.city_name).text = amapLocation.city
                // Every occurrence of the province and city text is removed, for example
                // 广东省深圳市南山区科技路 with province 广东省 and city 深圳市 becomes 南山区科技路.
                requireView().findViewById<TextView>(R.id.address_text).text = amapLocation.address.replace(amapLocation.province,"").replace(amapLocation.city,"")
                selectCity = amapLocation.city
            }else{
                // Reverse geocoding runs asynchronously, so its labels arrive after the store
                // query at the end of this method has already been posted.
                val geocodeSearch = GeocodeSearch(activity)
                geocodeSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
                    override fun onRegeocodeSearched(rResult: RegeocodeResult?, rCode: Int) {
                        DebugLog.i("逆地理编码状态码: $rCode")
                        // Only code 1000 with a result updates the labels and selectCity. Any
                        // other code leaves them unchanged without a message.
                        if (rCode == 1000  && rResult!=null) {
                            DebugLog.i("onRegeocodeSearched: ${rResult.regeocodeAddress}")
                            requireView().findViewById<TextView>(R.id.city_name).text = rResult.regeocodeAddress.city
                            requireView().findViewById<TextView>(R.id.address_text).text = rResult.regeocodeAddress.formatAddress.replace(rResult.regeocodeAddress.province,"").replace(rResult.regeocodeAddress.city,"")
                            selectCity = rResult.regeocodeAddress.city
                        }
                    }
                    override fun onGeocodeSearched(p0: GeocodeResult?, p1: Int) {
                    }
                })
                // Looks up the address within a 200 radius of the located point, in AMap
                // coordinates.
                val query = RegeocodeQuery(LatLonPoint(amapLocation.latitude, amapLocation.longitude), 200f,GeocodeSearch.AMAP)
                geocodeSearch.getFromLocationAsyn(query)
            }
            //停止定位
            mlocationClient.stopLocation()
            // The stores are queried from the raw located coordinates, whether the city came from
            // the location or from geocoding.
            viewModel.fetchNearbyStores.value =  NearbyStoresRequestBean(amapLocation.latitude.toString(),amapLocation.longitude.toString())
        }
    }

    override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {

    }

    /**
     * 关键字搜索POI结果回调
     */
    override fun onPoiSearched(poiResult: PoiResult?, rCode: Int) {
        DebugLog.i("关键词搜索POI返回状态码: $rCode")
        // The results list replaces the store list only on a successful answer to the latest
        // search; a failed or outdated one keeps whatever was on screen before.
        if (rCode == 1000 && poiResult != null && poiResult.query == poiQuery) {
            // Replaces the whole suggestion list with this page of places.
            searchAddressAdapter.setNewData(poiResult.pois)

            requireView().findViewById<RecyclerView>(R.id.search_address_recyclerview).visibility  =  View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layout_main).visibility  =  View.GONE
        }
    }

    /**
     * ACTION_CALL places the call directly, without the dialer's confirmation step, using the
     * number saved in wantCallPhone at tap time.
     */
    private fun toCall() {
        val intent = Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:$wantCallPhone")//这里使用Uri协议,后面的是电话号码.
        startActivity(intent)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            //清空文字
            R.id.clear_up -> {
                // Both buttons only clear the text. The TextWatcher then hides the buttons and the
                // suggestion list, so they behave the same.
                requireView().findViewById<EditText>(R.id.search_keyword).setText("")
            }
            //取消搜索
            R.id.cancel_search -> {
                requireView().findViewById<EditText>(R.id.search_keyword).setText("")
            }
            R.id.refresh -> {
                // Reuses the client and options from initView. onLocationChanged stops it again
                // and fetches stores for the new position.
                showPostLoading( "定位中...")
                mlocationClient.startLocation()
            }
            //选择城市
            R.id.layout_select_city -> {
                val intent = Intent(activity, SelectCityActivity::class.java)
                // The current label text goes to the picker as KEY_LAST_CITY, and the choice
                // returns through onActivityResult under requestSelectCityCode.
                intent.putExtra("KEY_LAST_CITY",requireView().findViewById<TextView>(R.id.city_name).text.toString())
                startActivityForResult(intent,requestSelectCityCode)
            }
        }

    }

}
