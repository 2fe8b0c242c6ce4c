/*
 * Tests the profile rules without the full screen. It covers which fields InfoViewModel needs
 * before canSave turns true, and how SelectBirthdayDialog's wheels limit the day by month and
 * year. It also checks how birthdayToAge counts age from a saved birthday. The spin helper turns a
 * NumberPicker through setValueInternal with notify set to true, so change listeners fire as they
 * would for a user's drag; setValue alone does not notify them.
 */
package com.dorrerix.partnertrainingstudent.profile

import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.entity.GenderEnum
import com.dorrerix.partnertrainingstudent.ui.info.SelectBirthdayDialog
import com.dorrerix.partnertrainingstudent.ui.info.viewmodel.InfoViewModel
import com.dorrerix.partnertrainingstudent.utils.birthdayToAge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** A user's turn of a wheel: the value changes and the listener hears it. */
fun NumberPicker.spin(index: Int) = NumberPicker::class.java
    .getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
    .apply { isAccessible = true }.invoke(this, index, true)

@RunWith(RobolectricTestRunner::class)
class InfoRulesTest {

    @Test
    fun saveNeedsNameBirthdayGenderAndStudyYearButNotAvatarOrInstrument() {
        val steps = listOf<(InfoViewModel) -> Unit>(
            { it.selectName("小明") }, { it.datePick(2012, 1, 29) },
            { it.selectGender(GenderEnum.MALE) }, { it.selectStudyYear(2019) },
        )
        // Each pass leaves out one of the four required steps; canSave must stay false in all four
        // cases.
        steps.indices.forEach { left ->
            val vm = InfoViewModel()
            steps.filterIndexed { i, _ -> i != left }.forEach { it(vm) }
            assertFalse(vm.canSave.value!!)
        }
        val vm = InfoViewModel()
        steps.forEach { it(vm) }
        assertTrue(vm.canSave.value!!)
        // datePick takes a zero-based month and a one-based day, so (2012, 1, 29) is stored as
        // 2012.02.29.
        assertEquals("2012.02.29", vm.birthday.value)
    }

    @Test
    fun birthdayWheelsKeepTheDayWithinTheMonth() {
        val picked = mutableListOf<Triple<Int, Int, Int>>()
        val activity = Robolectric.setupActivity(AppCompatActivity::class.java)
        val dialog = SelectBirthdayDialog(activity) { y, m, d -> picked += Triple(y, m, d) }
        dialog.show()
        val year = dialog.findViewById<NumberPicker>(R.id.yearNumberPicker)!!
        val month = dialog.findViewById<NumberPicker>(R.id.monthNumberPicker)!!
        val day = dialog.findViewById<NumberPicker>(R.id.dayNumberPicker)!!
        assertEquals("2014", year.displayedValues[year.value])
        // Index 30 is day 31; moving to February, index 1, in 2014 clamps it, so the listener
        // reports day 28 and the day wheel's max index drops to 27, which is 28 days.
        day.spin(30)
        month.spin(1)
        assertEquals(Triple(2014, 1, 28), picked.last())
        assertEquals(27, day.maxValue)
        // Year index 12 is 2012, a leap year, so February's max index rises to 28, which is 29
        // days.
        year.spin(12)
        assertEquals(28, day.maxValue)
        dialog.findViewById<TextView>(R.id.confirmBtn)!!.performClick()
        // Confirming reports the current selection again and closes the dialog; the day stays 28
        // because it was not spun after the clamp.
        assertEquals(Triple(2012, 1, 28), picked.last())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun ageFromTheSavedBirthdayCountsMonths() {
        val vm = InfoViewModel()
        // A birthday one month more than ten years ago gives 10; moving it two months later leaves
        // it one month short of ten years, giving 9, so age counts months, not just calendar
        // years.
        val date = Calendar.getInstance().apply { add(Calendar.YEAR, -10); add(Calendar.MONTH, -1) }
        vm.datePick(date[Calendar.YEAR], date[Calendar.MONTH], 1)
        assertEquals("10岁", birthdayToAge(vm.birthday.value!!))
        date.add(Calendar.MONTH, 2)
        vm.datePick(date[Calendar.YEAR], date[Calendar.MONTH], 1)
        assertEquals("9岁", birthdayToAge(vm.birthday.value!!))
    }
}
