/*
 * Collects a course application from a form and writes it to the realtime database under the
 * "Applications" node. The course details arrive as intent extras from the screen that opened this
 * one, while the personal details come from the form's text fields. The date of birth field is
 * filled only by showDatePicker, which the calendar icon opens. On submit, checkValidation must
 * pass first. The fields and extras are then bundled into an Applications object and stored, and
 * the screen closes only once the write succeeds.
 */
package com.mirarix.mycakesweets.activities

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.FirebaseDatabase
import com.mirarix.mycakesweets.R
import com.mirarix.mycakesweets.models.Applications
import java.util.Calendar

class ApplyForCourse : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_for_course)

        supportActionBar?.title = "Fill this form to Apply"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Date of birth is only set through the date picker
        val etDob = findViewById<EditText>(R.id.et_dob)
        etDob.isEnabled = false
        val firebaseDatabase = FirebaseDatabase.getInstance()
        // The submit listener captures this reference, so every application is written as a child
        // of the "Applications" node.
        val databaseReference = firebaseDatabase.getReference("Applications")

        findViewById<ImageView>(R.id.iv_calender).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showDatePicker()
            }
        })


        findViewById<Button>(R.id.bt_submit_application).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // Nothing is read or written unless every field is non-blank.
                if (checkValidation()) {
                    // This toast appears as soon as validation passes, before the outcome of the
                    // write is known. A second toast follows with the result.
                    Toast.makeText(this@ApplyForCourse, " Successful", Toast.LENGTH_SHORT).show()

                    // The current time in milliseconds is stored inside the record as its id, but
                    // it is not the key the record is saved under.
                    val id = System.currentTimeMillis().toString()
                    val fullname = findViewById<EditText>(R.id.et_full_name).text.toString().trim()
                    val dob = findViewById<EditText>(R.id.et_dob).text.toString().trim()
                    val phone = findViewById<EditText>(R.id.et_tel_number).text.toString().trim()
                    val email = findViewById<EditText>(R.id.et_email).text.toString().trim()
                    val paddress =
                        findViewById<EditText>(R.id.et_permanent_address).text.toString().trim()
                    val preaddress =
                        findViewById<EditText>(R.id.et_present_address).text.toString().trim()
                    val cardNumber = findViewById<EditText>(R.id.et_national_id).text.toString().trim()

                    // getStringExtra gives null for a missing extra, and a missing fee falls back
                    // to 0F, so an application can be stored without course details.
                    val cid = getIntent().getStringExtra("c_id")
                    val ctitle = getIntent().getStringExtra("c_title")
                    val cfees = getIntent().getFloatExtra("c_fees", 0F)
                    val cloc = getIntent().getStringExtra("c_location")
                    val cdate = getIntent().getStringExtra("c_date")


                    // Present address is passed before permanent address, unlike the order the
                    // fields are read in, so this order must match the Applications constructor's
                    // parameters.
                    val appObject = Applications(
                            id,
                            fullname,
                            dob,
                            phone,
                            email,
                            preaddress,
                            paddress,
                            cardNumber,
                            cid,
                            ctitle,
                            cfees,
                            cloc,
                            cdate
                    )

                    // The record is keyed by the trimmed phone number, so a second application
                    // with the same number replaces the earlier one. On success the screen leaves
                    // via back. On failure it stays open with the form intact so the user can
                    // resubmit.
                    databaseReference.child(phone).setValue(appObject).addOnSuccessListener {
                        onBackPressed()
                        Toast.makeText(this@ApplyForCourse, "Application Submitted  Successfully !", Toast.LENGTH_SHORT).show()

                    }.addOnFailureListener {
                        Toast.makeText(this@ApplyForCourse, "Application is failed, Retry !", Toast.LENGTH_SHORT).show()

                    }
                }
            }
        })


    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Checks the fields top to bottom and stops at the first blank one, which gets an error
     * message and focus. For example, with the name filled and date of birth empty, only the date
     * of birth is flagged and later fields are not checked. isBlank also rejects whitespace-only
     * input, matching the trim done on submit.
     */
    fun checkValidation(): Boolean {
        if (findViewById<EditText>(R.id.et_full_name).text.isBlank()) {
            findViewById<EditText>(R.id.et_full_name).setError("Must Enter Full Name")
            findViewById<EditText>(R.id.et_full_name).requestFocus()
            return false
        }
        if (findViewById<EditText>(R.id.et_dob).text.isBlank()) {
            findViewById<EditText>(R.id.et_dob).setError("Must Enter Date of Birth")
            findViewById<EditText>(R.id.et_dob).requestFocus()
            return false
        }
        if (findViewById<EditText>(R.id.et_tel_number).text.isBlank()) {
            findViewById<EditText>(R.id.et_tel_number).setError("Must Enter Tel. Number")
            findViewById<EditText>(R.id.et_tel_number).requestFocus()
            return false
        }
        if (findViewById<EditText>(R.id.et_email).text.isBlank()) {
            findViewById<EditText>(R.id.et_email).setError("Must Enter Valid Email")
            findViewById<EditText>(R.id.et_email).requestFocus()
            return false
        }
        if (findViewById<EditText>(R.id.et_present_address).text.isBlank()) {
            findViewById<EditText>(R.id.et_present_address).setError("Must Enter Present Address")
            findViewById<EditText>(R.id.et_present_address).requestFocus()
            return false
        }
        if (findViewById<EditText>(R.id.et_permanent_address).text.isBlank()) {
            findViewById<EditText>(R.id.et_permanent_address).setError("Must Enter Permanent Address")
            findViewById<EditText>(R.id.et_permanent_address).requestFocus()
            return false
        }
        if (findViewById<EditText>(R.id.et_national_id).text.isBlank()) {
            findViewById<EditText>(R.id.et_national_id).setError("Must Enter Card Number")
            findViewById<EditText>(R.id.et_national_id).requestFocus()
            return false
        }

        return true
    }

    fun showDatePicker(): String {
        // Today's date is used only to preselect the picker.
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(this,
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(
                    view: DatePicker?,
                    year: Int, month: Int, day: Int
                ) {
                    // The picker's month is zero-based, hence month+1. Choosing day 5 of the first
                    // month writes "5 - 1 - " followed by the year.
                    findViewById<EditText>(R.id.et_dob).setText ( "${day} - ${month+1} - ${year}")
                }
            }, year, month, day)
        datePickerDialog.show()

        return ""
    }
}
