/*
 * Exercises GroupManageActivity under Robolectric: adding a group through GroupManageDialog,
 * renaming by clicking a row, and deleting by long-clicking and confirming YesOrNoDialog. It also
 * covers two refusals, a duplicate name and a blank one. Each test signs in and opens the
 * activity, and waits until at least one group is listed. Outcomes are checked both in the
 * adapter's data and in backendGroups(), so the screen and the backend must agree. Groups a test
 * needs beforehand are created directly through GroupManageRepository, and the screen is then told
 * to fetch again.
 */
package com.vellalor.doctorplus.ui.home.history

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.home.history.PatientsTestSupport.backendGroups
import com.vellalor.doctorplus.ui.home.history.PatientsTestSupport.rowWith
import com.vellalor.doctorplus.ui.home.history.manage.GroupManageActivity
import com.vellalor.doctorplus.ui.home.history.manage.GroupManageRepository
import com.vellalor.doctorplus.ui.home.history.manage.adapter.GroupManageAdapter
import com.vellalor.doctorplus.ui.home.history.manage.dialog.GroupManageDialog
import com.vellalor.doctorplus.widget.YesOrNoDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** GroupManageActivity: adding, renaming and deleting a group through its dialogs. */
@RunWith(RobolectricTestRunner::class)
class GroupManageActivityTest {

    /**
     * Rebuilt for each test in open().
     */
    private lateinit var activity: GroupManageActivity

    @Before
    fun open() {
        TestBackend.signIn()
        activity = Robolectric.buildActivity(GroupManageActivity::class.java).setup().get()
        // Each test starts from a loaded list, since the adapter must hold data first.
        waitUntil("the groups") { names().isNotEmpty() }
    }

    private fun list() = activity.findViewById<RecyclerView>(R.id.group_recyclerview)

    /**
     * Names come from the adapter's data rather than row views, so no layout is needed to read
     * them.
     */
    private fun names() = (list().adapter as GroupManageAdapter).data.map { it.groupsName }

    /** Types [name] into the open group dialog and confirms it. */
    private fun confirmDialogWith(name: String) {
        // Idling the main looper runs the pending fragment transaction that shows the dialog, so
        // findFragmentByTag can find it.
        ShadowLooper.idleMainLooper()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("GroupManageDialog") as GroupManageDialog).requireDialog()
        dialog.findViewById<EditText>(R.id.edit_group_name).setText(name)
        dialog.findViewById<TextView>(R.id.positive).performClick()
    }

    /** A group made through the backend, then listed again. */
    private fun existingGroup(name: String): View {
        // The group is created by awaiting the repository call directly, without the dialog.
        // Setting startFetchGroup makes the screen list the groups again.
        TestBackend.await(GroupManageRepository().postAddGroup(name))
        activity.mViewModel.startFetchGroup.value = true
        waitUntil("$name listed") { name in names() }
        // rowWith lays out the window, so the row is bound before it is searched.
        return rowWith(list(), name)
    }

    @Test
    fun anAddedGroupIsListed() {
        activity.findViewById<View>(R.id.add_group).performClick()
        confirmDialogWith("复诊患者")

        waitUntil("the new group listed") { "复诊患者" in names() }
        assertTrue("复诊患者" in backendGroups())
    }

    @Test
    fun aRenamedGroupShowsItsNewName() {
        // Clicking an existing row opens the same group dialog, here used for renaming.
        existingGroup("待改名").performClick()
        confirmDialogWith("已改名")

        waitUntil("the new name listed") { "已改名" in names() }
        assertFalse("待改名" in names())
        // The backend must hold the new name and no longer the old one.
        assertTrue("已改名" in backendGroups() && "待改名" !in backendGroups())
    }

    @Test
    fun aDeletedGroupIsGone() {
        // A long click asks for deletion through the dialog tagged YesOrNoDialog.
        existingGroup("待删除").performLongClick()
        ShadowLooper.idleMainLooper()
        val confirm = (activity.supportFragmentManager.findFragmentByTag("YesOrNoDialog") as YesOrNoDialog).requireDialog()
        confirm.findViewById<TextView>(R.id.positive).performClick()

        waitUntil("the group gone") { "待删除" !in names() }
        assertFalse("待删除" in backendGroups())
    }

    @Test
    fun aRefusedGroupNameLeavesTheScreenUsable() {
        // 重名分组 exists first, so adding the same name again must be refused with the toast 分组名称已存在.
        existingGroup("重名分组")
        activity.findViewById<View>(R.id.add_group).performClick()
        confirmDialogWith("重名分组")

        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "分组名称已存在" }
        ShadowLooper.idleMainLooper()
        // No fragment tagged loading may remain after the refusal, so the screen is not left
        // blocked.
        assertNull(activity.supportFragmentManager.findFragmentByTag("loading"))
    }

    @Test
    fun anEmptyGroupNameIsRefusedBeforeAnyRequest() {
        // The groups are snapshotted before a name of only spaces is confirmed; the backend must
        // be unchanged afterwards.
        val before = backendGroups()
        activity.findViewById<View>(R.id.add_group).performClick()
        confirmDialogWith("   ")

        // There is no waitUntil here: the toast must already be shown when the click returns,
        // which holds only if the check happens before any request.
        assertEquals("请输入组名", ShadowToast.getTextOfLatestToast())
        assertEquals(before, backendGroups())
    }
}
