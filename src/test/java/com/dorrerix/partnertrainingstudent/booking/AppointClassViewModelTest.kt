/*
 * Checks AppointClassViewModel and ExperienceClassViewModel in three ways. The slot rules run on
 * local slot lists built by model. The booking precondition runs without a server. Day loading and
 * refusal of a taken slot run against StandInServer after login. model gives four morning slots,
 * and selected reads back which of them are selected. The server-backed tests need login first,
 * because it starts the server and stores the token.
 */
package com.dorrerix.partnertrainingstudent.booking

import android.os.Looper
import com.dorrerix.network.Network
import com.dorrerix.partnertrainingstudent.entity.TeacherEntity
import com.dorrerix.partnertrainingstudent.entity.TimeEntity
import com.dorrerix.partnertrainingstudent.viewmodel.AppointClassViewModel
import com.dorrerix.partnertrainingstudent.serverDown
import com.dorrerix.partnertrainingstudent.ui.course.viewmodel.ExperienceClassViewModel
import com.dorrerix.partnertrainingstudent.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AppointClassViewModelTest {

    /** A model whose morning slots 10:00..11:30 are free except the given ones. */
    private fun model(vararg taken: String) = AppointClassViewModel().apply {
        // Each local slot's timetableId is its time. A slot is selectable unless its time was
        // passed as taken.
        morningList.value = mutableListOf("10:00", "10:30", "11:00", "11:30")
            .map { TimeEntity(it, canSelect = it !in taken, timetableId = it) }.toMutableList()
    }

    /**
     * `!!` relies on morningList having been set by model.
     */
    private fun AppointClassViewModel.selected() = morningList.value!!.filter { it.isSelect }.map { it.time }

    @Test
    fun slotRules() {
        // 50 minutes takes the next slot too; the last slot of a period has none, so it falls back to 25
        val vm = model()
        // The tapped TimeEntity is a new object, so the view model must find the slot by its time.
        // With 50 minutes, 10:00 also takes 10:30.
        vm.timeClick(TimeEntity("10:00"))
        assertEquals(listOf("10:00", "10:30"), vm.selected())
        // 11:30 is the last morning slot and has no next slot. Only it is selected, and the length
        // drops to 25.
        vm.timeClick(TimeEntity("11:30"))
        assertEquals(listOf("11:30"), vm.selected())
        assertEquals(25, vm.timeIntervalType.value)
        val trial = ExperienceClassViewModel()
        // The trial model has its own afternoon list. Tapping its last entry shows that the same
        // fallback applies there.
        trial.timeClick(trial.afterList.value!!.last())
        assertEquals(25, trial.timeIntervalType.value)
        vm.changeTimeType(50)
        // switching the length drops or adds the second slot
        vm.timeClick(TimeEntity("10:30"))
        // changeTimeType alone changes no selection; changeTimeSelect then applies the new length
        // to the slot already picked.
        vm.changeTimeType(25)
        vm.changeTimeSelect()
        assertEquals(listOf("10:30"), vm.selected())
        vm.changeTimeType(50)
        vm.changeTimeSelect()
        assertEquals(listOf("10:30", "11:00"), vm.selected())
        // a taken next slot falls back to 25 minutes
        val fallBack = model("11:00")
        // 10:30 cannot extend into the taken 11:00, so it stays a single slot at 25 minutes.
        fallBack.timeClick(TimeEntity("10:30"))
        assertEquals(listOf("10:30"), fallBack.selected())
        assertEquals(25, fallBack.timeIntervalType.value)
    }

    @Test
    fun subscribeNeedsTeacherAndSlot() {
        val vm = model()
        vm.timeClick(TimeEntity("10:00"))
        // A slot alone is not enough; a teacher is needed too.
        assertFalse(vm.subscribeAble())
        vm.teacherInfo.value = TeacherEntity(teacherId = "2001")
        assertTrue(vm.subscribeAble())
        // 12:00 is not in any list, and after tapping it the model can no longer subscribe.
        vm.timeClick(TimeEntity("12:00"))
        assertFalse(vm.subscribeAble())
    }

    /** The slots of a day tapped before another are dropped when they come back late. */
    @Test
    fun lateDayIsDropped() {
        login()
        val vm = AppointClassViewModel().apply { teacherInfo.value = TeacherEntity(teacherId = "2002") }
        val trial = ExperienceClassViewModel()
        vm.initDayList()
        // Index 21 into dayList is used for both models while the server is up.
        vm.dayClick(vm.dayList.value!![21])
        trial.dayClick(trial.dayList.value!![21])
        // The loop waits at most 200 × 50 ms for day 21's requests to finish, then goes on either
        // way.
        repeat(200) { if (Network.client.dispatcher.runningCallsCount() > 0) Thread.sleep(50) }
        serverDown {
            vm.dayClick(vm.dayList.value!![22])
            trial.dayClick(trial.dayList.value!![22])
        }
        // After day 22 is tapped and its loads fail, neither afternoon list may keep a selectable
        // slot.
        assertTrue((vm.afterList.value!! + trial.afterList.value!!).none { it.canSelect })
    }

    @Test
    fun takenSlotIsRefused() {
        login()
        val vm = AppointClassViewModel()
        // The day is set 21 days ahead before the teacher and the day list, so the first slot load
        // is for that day.
        vm.selectDay = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 21) }.time
        vm.changeTeacher(TeacherEntity(teacherId = "2002"))
        vm.initDayList()
        waitFor { vm.afterList.value!!.any { it.canSelect } }
        // The text after "@" in this slot's timetableId is read as its start time in milliseconds
        // for the booking inserted next.
        val slot = vm.afterList.value!!.first { it.time == "15:00" }
        // someone else books it meanwhile
        StandInServer.list("courses").put(JSONObject().put("id", "x").put("studentId", "1001").put("teacherId", "2002")
            .put("startTime", slot.timetableId.substringAfter("@").toLong()).put("status", 0).put("timeIntervalType", 1))
        // The slot was booked on the server after the slots loaded, so the model still shows 15:00
        // as free and lets it be tapped.
        vm.timeClick(slot)
        var booked: String? = null
        vm.subscribe { booked = it }
        // The refusal arrives only as this toast text.
        waitFor { ShadowToast.getTextOfLatestToast() == "该时段已被预约" }
        // One more idle lets any late success callback run before booked is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, booked)
    }
}
