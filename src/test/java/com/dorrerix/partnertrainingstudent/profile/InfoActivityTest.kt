/*
 * Follows a new student through the profile screen. Login state is set by hand and the form is
 * filled by clicks and wheel dialogs. The avatar comes back as an activity result, and saving
 * writes both the server's student record and the cached user. The same record is then opened from
 * the mine side, where saving posts ChangeUserInfoEvent and finishes without starting
 * MainActivity; the test registers itself on EventBus for that part and counts events in a field.
 * A final check uses a bare InfoViewModel to show that an instrument set before the list loads is
 * kept.
 */
package com.dorrerix.partnertrainingstudent.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.NumberPicker
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dorrerix.base.BaseValue
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.TestServer
import com.dorrerix.partnertrainingstudent.entity.InstrumentEntity
import com.dorrerix.partnertrainingstudent.event.ChangeUserInfoEvent
import com.dorrerix.partnertrainingstudent.ui.MainActivity
import com.dorrerix.partnertrainingstudent.ui.info.InfoActivity
import com.dorrerix.partnertrainingstudent.ui.info.viewmodel.InfoViewModel
import com.dorrerix.partnertrainingstudent.utils.UserUtil
import com.dorrerix.partnertrainingstudent.waitFor
import kotlinx.android.synthetic.main.activity_info.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class InfoActivityTest {
    /**
     * Counts ChangeUserInfoEvent posts received while this object is registered on EventBus.
     */
    private var events = 0

    @Subscribe
    fun onChange(event: ChangeUserInfoEvent) {
        events++
    }

    /** Opens the wheel dialog, turns [picker] to [index] and confirms. */
    private fun pick(view: TextView, picker: Int, index: Int) {
        // Relies on the click showing its dialog at once so getLatestDialog returns it; spin goes
        // through the picker's listener so the dialog sees the change.
        view.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<NumberPicker>(picker).spin(index)
        dialog.findViewById<TextView>(R.id.confirmBtn).performClick()
    }

    @Test
    fun newStudentFillsInTheProfileSavesItAndSeesItAgainFromMine() {
        // Logs in by hand instead of through login(): the first student record is bound to a token
        // as its session, so later saves can be read straight from that object.
        TestServer.start()
        val student = StandInServer.list("students").getJSONObject(0)
        StandInServer.sessions["token-1001"] = student
        BaseValue.saveToken("token-1001")

        val info = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        // The instrument list loads from the server and its first entry is shown by default;
        // waiting for it means the form is ready.
        waitFor { info.tvInstrument.text.toString() == "钢琴" }
        info.etName.setText("小明")
        info.ivGenderBoy.performClick()
        // Year index 12 gives 2012, with month and day left at their first values, hence
        // 2012.01.01 below.
        pick(info.tvBirthday, R.id.yearNumberPicker, 12)
        pick(info.tvInstrument, R.id.wheelPicker, 1)
        // Name, gender, birthday and instrument are set but no study year, so saving stays
        // disabled.
        assertFalse(info.saveBtn.isEnabled)
        // Index 19 on the study-year wheel gives 2019, the learnTimes value saved below.
        pick(info.tvStudyTime, R.id.wheelPicker, 19)
        assertTrue(info.saveBtn.isEnabled)
        assertEquals("2012.01.01 小提琴", "${info.tvBirthday.text} ${info.tvInstrument.text}")

        val image = Uri.parse("content://test/avatar.jpg")
        // Gives the image URI 64 bytes of content for the avatar upload to read.
        shadowOf(info.contentResolver).registerInputStream(image, ByteArray(64).inputStream())
        info.ivAvatar.performClick()
        val request = shadowOf(info).nextStartedActivityForResult.intent
        // Returns the image as the result of the picker request, as a gallery app would.
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, Intent().setData(image))
        val viewModel = ViewModelProvider(info).get(InfoViewModel::class.java)
        // The avatar value appears only once the upload has finished, so saving must wait for it.
        waitFor { viewModel.avatar.value != null }

        info.saveBtn.performClick()
        waitFor { info.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)
        shadowOf(info).clearNextStartedActivities()
        // The boy button saves gender 1 and the second instrument saves id 2; complete becomes
        // true, and the server's avatar equals the view model's value.
        assertEquals("小明|2012.01.01|1|2|小提琴|2019|true|" + viewModel.avatar.value,
            listOf("name", "birthday", "gender", "instrumentId", "instrumentName", "learnTimes", "complete", "avatar")
                .joinToString("|") { student.get(it).toString() })
        assertEquals("小明", UserUtil.getUser()!!.name)

        // Registered only for the second screen, so events counts just that screen's save.
        EventBus.getDefault().register(this)
        val mine = Robolectric.buildActivity(InfoActivity::class.java,
            Intent().putExtra(InfoActivity.EXTRA_IS_FROM_MINE, true)).setup().get()
        waitFor { mine.etName.text.toString() == "小明" }
        // Opened from mine, the form loads the record that the first screen saved.
        assertEquals("2012.01.01 2019", "${mine.tvBirthday.text} ${mine.tvStudyTime.text}")
        mine.ivGenderGirl.performClick()
        mine.saveBtn.performClick()
        waitFor { mine.isFinishing }
        assertEquals(1, events)
        // From mine, saving posts exactly one event and finishes without starting another screen.
        assertNull(shadowOf(mine).nextStartedActivity)
        assertEquals(2, student.getInt("gender"))
        EventBus.getDefault().unregister(this)

        // the student's own instrument, come before the list, stays
        val early = InfoViewModel()
        early.instrument.value = InstrumentEntity(id = "2", name = "小提琴")
        waitFor { early.instrumentList.value != null }
        assertEquals("小提琴", early.instrument.value!!.name)
    }
}
