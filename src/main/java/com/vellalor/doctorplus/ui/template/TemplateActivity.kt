/*
 * Shows a store's medicine templates in a tabbed pager and relays a search result back to its
 * caller. KEY_IS_CHINESE decides which tabs appear and which search screen the search bar opens.
 * When a search screen returns RESULT_OK with data, onActivityResult copies the chosen medicine
 * into this activity's own result and finishes. The template fragments and both search screens
 * receive the store number, and some of them also receive the order source, both read from the
 * launch intent in initView.
 */
package com.vellalor.doctorplus.ui.template

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.base.TabAdapter
import com.vellalor.doctorplus.ui.prescription.data.ChineseMedicine
import com.vellalor.doctorplus.ui.prescription.data.WesternMedicine
import com.vellalor.doctorplus.ui.prescription.makeprescription.searchchinesemedicine.SearchChineseMedicineActivity
import com.vellalor.doctorplus.ui.prescription.makeprescription.searchwesternmedicine.SearchWesternMedicineActivity
import com.vellalor.doctorplus.ui.template.drug.DrugTemplateFragment
import com.vellalor.doctorplus.ui.template.rx.RxTemplateFragment
import com.vellalor.doctorplus.ui.template.special.SpecialTemplateFragment
import com.vellalor.doctorplus.widget.slidingtab.SlidingTabLayout

class TemplateActivity : BaseActivity<TemplateViewModel>(),View.OnClickListener{

    /**
     * Request codes that tell the two search screens apart in onActivityResult; they only need to
     * differ from each other.
     */
    private val addWestMedicineRequestCode = 0x1211
    private val addChineseDrugRequestCode = 0x1143 //中药 code
    /**
     * Store number from the launch intent; it is shown in the header, given to every tab fragment
     * and passed on to the Western search.
     */
    private var storeNo: String = ""

    private var orderSource:String?=""

    override fun subscribeUi(viewModel: TemplateViewModel) {
    }

    override fun getContentViewId(): Int = R.layout.activity_west_template



    /**
     * Set in initView and read later by onClick, so it holds the launch value before any click can
     * happen.
     */
    private var isChinese = false
    override fun initView() {
        isChinese = intent.getBooleanExtra(KEY_IS_CHINESE, false)

        storeNo = intent.getStringExtra(KEY_STORE_NO)
        orderSource = intent.getStringExtra(KEY_ORDERSOURCE)

        findViewById<TextView>(R.id.store_name).text =storeNo

        // The drug and prescription template tabs are always present, and each gets the type flag,
        // store and order source.
        val listFragment = mutableListOf<Fragment>(DrugTemplateFragment.onNewInstance(isChinese,storeNo,orderSource), RxTemplateFragment.onNewInstance(isChinese,storeNo,orderSource))

        val listTitle = mutableListOf("常用药物", "常用处方")
        // Western mode appends a third tab. Titles and fragments are added in step so that
        // TabAdapter pairs entry i of each list.
        if(!isChinese){
            listFragment.add(SpecialTemplateFragment.onNewInstance(storeNo))
            listTitle.add("特殊药物")
        }

        findViewById<ViewPager>(R.id.viewpager).adapter = TabAdapter(supportFragmentManager, listFragment, listTitle)
        // The tab strip is bound after the adapter is set, so it can read the page titles.
        findViewById<SlidingTabLayout>(R.id.tablayout).setViewPager(findViewById<ViewPager>(R.id.viewpager))
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_search_medicine).setOnClickListener(this)
        // This flag opens the Chinese search at once, whatever isChinese is, and its result
        // returns through the same Chinese branch as the search button.
        if (intent.getBooleanExtra(KEY_CONTINUE_CHINESE, false)) {
            //搜索中药
            startActivityForResult(Intent(this, SearchChineseMedicineActivity::class.java), addChineseDrugRequestCode)
        }
        // Index 2 exists only when the third tab was added under the same condition, so Western
        // mode opens on the special-drug tab while Chinese mode stays on the first tab.
        if(!isChinese){
            findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        }
    }


    /**
     * When the result is canceled or carries no data, nothing is set and this screen stays open
     * for another search.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            addWestMedicineRequestCode -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The Western medicine is read and returned under the same key,
                    // "KEY_RESULT_MEDICINE_DATA".
                    val medicine = data.getParcelableExtra<WesternMedicine>("KEY_RESULT_MEDICINE_DATA")
                    val intent = Intent()
                    intent.putExtra("KEY_RESULT_MEDICINE_DATA", medicine)
                    setResult(Activity.RESULT_OK, intent)
                    finish()

                }

            }

            addChineseDrugRequestCode -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The key read here is the one the Chinese search writes. The medicine is
                    // returned under KEY_RESULT_CHINESE_DRUG, which is the constant the caller
                    // must read.
                    val medicine = data.getParcelableExtra<ChineseMedicine>("KEY_RESUEST_DRUG_DATA")
                    val intent = Intent()
                    intent.putExtra(KEY_RESULT_CHINESE_DRUG, medicine)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
            else -> {
            }
        }
    }

    /**
     * The search bar chooses its screen by isChinese. The Western search also gets the store
     * number and order source, while the Chinese search gets no extras.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.layout_search_medicine -> {
                if (isChinese) {
                    startActivityForResult(Intent(this, SearchChineseMedicineActivity::class.java), addChineseDrugRequestCode)
                } else {
                    val intent = Intent(this, SearchWesternMedicineActivity::class.java)
                    intent.putExtra(KEY_STORE_NO,storeNo)
                    intent.putExtra(KEY_ORDERSOURCE,orderSource)
                    startActivityForResult(intent, addWestMedicineRequestCode)
                }
            }
            R.id.back -> {
                finish()
            }
        }
    }

    /**
     * Extra keys shared with callers that launch this activity or read its result.
     */
    companion object {
        const val KEY_CONTINUE_CHINESE = "KEY_CONTINUE_CHINESE"//是否跳转搜索中药药品界面
        const val KEY_IS_CHINESE= "KEY_IS_CHINESE"
        const val KEY_STORE_NO= "KEY_STORE_NO"
        const val KEY_ORDERSOURCE= "KEY_ORDERSOURCE"
        const val KEY_RESULT_CHINESE_DRUG= "KEY_RESULT_CHINESE_DRUG"
    }

}
