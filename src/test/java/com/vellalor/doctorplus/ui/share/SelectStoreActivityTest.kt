/*
 * Drives SelectStoreActivity with AMapStandIn supplying the location. Every test starts from the
 * entity-store page with its nearby list already loaded. Tests then pick a store, search a place,
 * call a store, change the city through SelectCityActivity, or pick from the virtual-store page. A
 * picked store comes back as a StoreBean under KEY_RESULT_STORE. AMapStandIn is reset after each
 * test, so its state does not carry into the next one. The controller is kept so that one test can
 * drive the activity's teardown by hand.
 */
package com.vellalor.doctorplus.ui.share

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.standin.AMapStandIn
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.share.ShareTestSupport.giveResult
import com.vellalor.doctorplus.ui.share.ShareTestSupport.page
import com.vellalor.doctorplus.ui.share.ShareTestSupport.resultOf
import com.vellalor.doctorplus.ui.share.ShareTestSupport.rowTexts
import com.vellalor.doctorplus.ui.share.ShareTestSupport.rowWith
import com.vellalor.doctorplus.ui.share.ShareTestSupport.startNext
import com.vellalor.doctorplus.ui.share.selectstore.SelectStoreActivity
import com.vellalor.doctorplus.ui.share.selectstore.entity.SelectEntityStoreFragment
import com.vellalor.doctorplus.ui.share.selectstore.entity.bean.StoreBean
import com.vellalor.doctorplus.ui.share.selectstore.selectcity.SelectCityActivity
import com.vellalor.doctorplus.ui.share.selectstore.virtual.SelectVirtualStoreFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** SelectStoreActivity: stores near the AMap stand-in's fix or a searched place, their phone, the city, the cloud store. */
@RunWith(RobolectricTestRunner::class)
class SelectStoreActivityTest {

    /**
     * Kept beyond setup() so leavingWhileLocatingLeavesNoFixBehind can pause, stop and destroy the
     * activity itself.
     */
    private lateinit var controller: ActivityController<SelectStoreActivity>
    private lateinit var activity: SelectStoreActivity
    /**
     * The first SelectEntityStoreFragment in the fragment manager. The view lookups below search
     * only inside its view.
     */
    private lateinit var entity: SelectEntityStoreFragment

    @Before
    fun open() {
        TestBackend.signIn()
        controller = Robolectric.buildActivity(SelectStoreActivity::class.java).setup()
        activity = controller.get()
        entity = page(activity)
        // Because setup waits here, every test can read stores() and nearest() without waiting
        // again.
        waitUntil("nearby stores") { rowTexts(stores()).isNotEmpty() }
    }

    @After
    fun resetAMap() = AMapStandIn.reset()

    /**
     * T is inferred from the call site, so asking for the wrong view type fails with a
     * ClassCastException at that call.
     */
    private fun <T : View> view(id: Int): T = entity.requireView().findViewById(id)

    private fun stores() = view<RecyclerView>(R.id.recyclerview)

    /**
     * Returns the first text of the first row. It throws NoSuchElementException if the list is
     * empty.
     */
    private fun nearest() = rowTexts(stores()).first().first()

    @Test
    fun storesNearTheFixArePickedFrom() {
        assertEquals("杭州市", view<TextView>(R.id.city_name).text.toString())
        assertEquals("西湖区文三路90号", view<TextView>(R.id.address_text).text.toString())
        assertEquals("医加大药房（武林店）", nearest())

        rowWith(stores(), "医加大药房（武林店）").performClick()

        val store = resultOf(activity).getParcelableExtra<StoreBean>(SelectStoreActivity.KEY_RESULT_STORE)!!
        // Checks that the row clicked by name carries the expected store number in the returned
        // bean.
        assertEquals("1001012049", store.longStoreNo)
    }

    @Test
    fun searchedPlaceReloadsTheStoresAroundIt() {
        view<EditText>(R.id.search_keyword).setText("人民医院")
        val places = view<RecyclerView>(R.id.search_address_recyclerview)
        // Waits until the place list is visible and has rows, because it fills after the typed
        // text is handled.
        waitUntil("the places found") { places.visibility == View.VISIBLE && rowTexts(places).isNotEmpty() }

        rowWith(places, "西湖区人民医院").performClick()

        assertEquals("浙江省杭州市西湖区文三路85号", view<TextView>(R.id.address_text).text.toString())
        // Checks both conditions together: the place list is hidden again and the nearest store
        // has changed, which shows the store list was reloaded for the new address.
        waitUntil("stores around the place") { places.visibility == View.GONE && nearest() == "医加大药房（文三路店）" }
    }

    @Test
    fun storePhoneIsCalled() {
        // Grants CALL_PHONE to the application first, so the click can start ACTION_CALL without
        // asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)

        rowWith(stores(), "医加大药房（武林店）").findViewById<View>(R.id.tel).performClick()

        // nextStartedActivity consumes the recorded intent, so a later call would return the next
        // one.
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:0571-88000002", call.data.toString())
    }

    @Test
    fun cityPickedInTheCityListNarrowsTheSearch() {
        view<View>(R.id.layout_select_city).performClick()
        // startNext only peeks the request, so giveResult below can still consume that same
        // request.
        val cities = startNext(activity, SelectCityActivity::class.java)
        assertEquals("杭州市", cities.findViewById<TextView>(R.id.last_city).text.toString())
        val list = cities.findViewById<RecyclerView>(R.id.city_recyclerview)
        waitUntil("the cities") { rowTexts(list).isNotEmpty() }
        // take(1) turns an empty first row into a plain assertion failure instead of an exception;
        // the first row is expected to show only "B".
        assertEquals(listOf("B"), rowTexts(list).first().take(1))

        // Clicking a city finishes SelectCityActivity with its result, which resultOf then reads.
        rowWith(list, "上海").performClick()
        giveResult(activity, resultOf(cities))

        assertEquals("上海", view<TextView>(R.id.city_name).text.toString())
        view<EditText>(R.id.search_keyword).setText("人民医院")
        val places = view<RecyclerView>(R.id.search_address_recyclerview)
        waitUntil("the search") { places.visibility == View.VISIBLE }
        // The same keyword that found places near the fix returns no rows once the city is 上海,
        // which shows the search is limited to the chosen city.
        assertTrue(rowTexts(places).isEmpty())
    }

    @Test
    fun cloudStoreIsPicked() {
        // The virtual page is looked up in the activity itself, not inside the entity page's view.
        val virtual = page<SelectVirtualStoreFragment>(activity)
        val list = virtual.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        waitUntil("the cloud store") { rowTexts(list).isNotEmpty() }

        rowWith(list, "医加云药房").performClick()

        val store = resultOf(activity).getParcelableExtra<StoreBean>(SelectStoreActivity.KEY_RESULT_STORE)!!
        assertEquals("9000000001", store.longStoreNo)
        assertEquals("医加云药房", store.name)
    }

    @Test
    fun clearingTheBoxBeforeItsSearchAnswersKeepsTheStores() {
        view<EditText>(R.id.search_keyword).setText("人民医院")
        view<EditText>(R.id.search_keyword).setText("")
        // Runs the queued main-thread work, so any reply to the cleared search has already been
        // handled when the visibilities are checked.
        ShadowLooper.idleMainLooper()

        assertEquals(View.GONE, view<RecyclerView>(R.id.search_address_recyclerview).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.layout_main).visibility)
    }

    @Test
    fun leavingWhileLocatingLeavesNoFixBehind() {
        // The test has no assertion. It passes only if destroying the activity and then running
        // the main looper raises nothing.
        view<View>(R.id.refresh).performClick()
        controller.pause().stop().destroy()
        // A fix still reported now would reach the fragment without its view and throw.
        ShadowLooper.idleMainLooper()
    }
}
