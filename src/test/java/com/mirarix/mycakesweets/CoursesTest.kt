/*
 * Walks the course flow from the seeded course c1. A card on the course list opens the application
 * form with the course in its extras. A filled form is saved and shown again by searching for its
 * telephone number. Incomplete input is flagged and nothing is written. apply() is the shared
 * route into the form.
 */
package com.mirarix.mycakesweets

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.mirarix.mycakesweets.activities.ApplyForCourse
import com.mirarix.mycakesweets.activities.CoursePage
import com.mirarix.mycakesweets.activities.SearchApplications
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CoursesTest {
    @Before
    fun setUp() = reset()

    /**
     * Checks the card built from shop's course c1 on the way. Its price shows 1500f as 1500.0MVR
     * with no space, unlike the search result.
     */
    private fun apply(): ApplyForCourse {
        val courses = start(CoursePage::class.java)
        val card = courses.findViewById<RecyclerView>(R.id.rvCourses).getChildAt(0)
        assertEquals("Cake Decorating", card.text(R.id.tvCourseTitle))
        assertEquals("1500.0MVR", card.text(R.id.tvCoursePrice))
        card.findViewById<View>(R.id.cvCourse).performClick()
        return follow(courses, ApplyForCourse::class.java)
    }

    @Test
    fun courseCardOpensTheFormWithTheCourse() {
        val form = apply()
        assertEquals("c1", form.intent.getStringExtra("c_id"))
        assertEquals("Cake Decorating", form.intent.getStringExtra("c_title"))
        assertEquals("Hulhumale", form.intent.getStringExtra("c_location"))
        assertEquals("10 - 1 - 2027", form.intent.getStringExtra("c_date"))
        assertEquals(1500f, form.intent.getFloatExtra("c_fees", 0f))
    }

    @Test
    fun aFullFormIsStoredUnderTheTelNumberAndFoundAgain() {
        val form = apply()
        form.click(R.id.iv_calender)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from 0, so month 2 is March, and the field shows day - month -
        // year as 9 - 3 - 2001.
        picker.updateDate(2001, 2, 9)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("9 - 3 - 2001", form.text(R.id.et_dob))

        // The number is typed with a trailing space and searched below with spaces on both sides.
        // The application is still found and shows 7654321, so the stored key and the search term
        // match once the spaces are gone.
        form.fill(R.id.et_full_name to "Aisha Ali", R.id.et_tel_number to "7654321 ", R.id.et_email to "aisha@example.com",
            R.id.et_present_address to "Here St", R.id.et_permanent_address to "Home St", R.id.et_national_id to "A123")
        form.click(R.id.bt_submit_application)
        assertTrue(form.isFinishing)

        val search = start(CoursePage::class.java)
        search.fill(R.id.et_search to " 7654321 ")
        search.click(R.id.bt_search)
        val found = follow(search, SearchApplications::class.java)
        // The present and permanent addresses hold different values, so this catches them being
        // swapped.
        assertEquals(
            listOf("Cake Decorating", "Hulhumale", "10 - 1 - 2027", "1500.0 MVR", "Aisha Ali", "9 - 3 - 2001", "7654321",
                "aisha@example.com", "A123", "Home St", "Here St"),
            listOf(R.id.tvCourseTitle, R.id.tvCourseLocation, R.id.tvCourseStartDate, R.id.tvCoursePrice, R.id.tvfullname,
                R.id.tvDateOfBirth, R.id.tvTelNumber, R.id.tvEmail, R.id.tvNationalCard, R.id.tvPermanentAddress,
                R.id.tvPresentAddress).map { found.text(it) })
        assertFalse(found.isFinishing)
    }

    @Test
    fun theFirstEmptyFieldIsFlaggedAndNothingIsStored() {
        // Present address is the first empty field after the four filled ones, so only it gets an
        // error. Permanent address is also empty but stays unflagged, and no Applications node is
        // created.
        val form = apply()
        form.fill(R.id.et_full_name to "Aisha Ali", R.id.et_dob to "9 - 3 - 2001", R.id.et_tel_number to "7654321",
            R.id.et_email to "aisha@example.com")
        form.click(R.id.bt_submit_application)
        assertEquals("Must Enter Present Address", form.findViewById<EditText>(R.id.et_present_address).error)
        assertNull(form.findViewById<EditText>(R.id.et_permanent_address).error)
        assertFalse(form.isFinishing)
        assertFalse(read("Applications").exists())
    }

    @Test
    fun searchFlagsAnEmptyNumberAndClosesOnAnUnknownOne() {
        val courses = start(CoursePage::class.java)
        courses.click(R.id.bt_search)
        assertEquals("Add your Tel. Number", courses.findViewById<EditText>(R.id.et_search).error)
        assertNull(shadowOf(courses).nextStartedActivity)

        // Started directly with a number that no application has.
        val search = start(SearchApplications::class.java, Intent().putExtra("id", "1111111"))
        assertEquals("data Not Found", ShadowToast.getTextOfLatestToast())
        assertTrue(search.isFinishing)
    }
}
