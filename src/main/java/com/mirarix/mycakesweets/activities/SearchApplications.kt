/*
 * Shows one course application, looked up by the "id" extra under the Applications node and kept
 * live by a value listener. When the node exists, the course and applicant fields are filled; when
 * it does not, a toast is shown and the screen closes. The up arrow acts as back, and onDestroy
 * removes the stored listener.
 */
package com.mirarix.mycakesweets.activities

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.mirarix.mycakesweets.R
import kotlinx.android.synthetic.main.activity_search_applications.*

class SearchApplications : AppCompatActivity() {
    lateinit var databaseReference: DatabaseReference
    lateinit var listener: ValueEventListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_applications)


        supportActionBar?.setTitle("Applications Details")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val id = intent.getStringExtra("id")
        databaseReference = FirebaseDatabase.getInstance().getReference("Applications").child(id)
        listener = databaseReference.addValueEventListener(object : ValueEventListener{
            override fun onCancelled(error: DatabaseError) {
                Log.e("Applications", error.message)
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing id node still calls onDataChange with an empty snapshot, so exists()
                // is what tells the two cases apart.
                if (dataSnapshot.exists()){
                    Toast.makeText(this@SearchApplications, "Application Found", Toast.LENGTH_SHORT).show()
                    tvCourseTitle.text = dataSnapshot.child("title").getValue(String::class.java)
                    tvCourseLocation.text = dataSnapshot.child("location").getValue(String::class.java)
                    tvCourseStartDate.text = dataSnapshot.child("start_date").getValue(String::class.java)
                    // Fees of 250 show as "250.0 MVR"; the fee is read as a Float, so a whole
                    // number still gets ".0".
                    tvCoursePrice.text = "${dataSnapshot.child("fees").getValue(Float::class.java)} MVR"

                    // The templates turn a missing field into the text "null" rather than an empty
                    // view.
                    tvfullname.text = "${dataSnapshot.child("full_Name").getValue(String::class.java)}"
                    tvDateOfBirth.text = "${dataSnapshot.child("dob").getValue(String::class.java)}"
                    tvTelNumber.text = "${dataSnapshot.child("tel_number").getValue(String::class.java)}"
                    tvEmail.text = "${dataSnapshot.child("email_id").getValue(String::class.java)}"
                    tvNationalCard.text = "${dataSnapshot.child("national_id_number").getValue(String::class.java)}"
                    tvPermanentAddress.text = "${dataSnapshot.child("permanent_address").getValue(String::class.java)}"
                    tvPresentAddress.text = "${dataSnapshot.child("present_address").getValue(String::class.java)}"
                }else{
                    Toast.makeText(this@SearchApplications, "data Not Found", Toast.LENGTH_SHORT).show()
                    // Closes the screen when nothing is stored under this id.
                    onBackPressed()
                }
                // Logs each child; for a missing node there are no children, so nothing is logged.
                for (d in dataSnapshot.children){
                    Log.e("Applications", "data = $d")
                }
            }

        })
    }

    // Handles the action bar's up arrow, enabled above, by going back.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    // The listener holds this screen, so it stops with it.
    override fun onDestroy() {
        databaseReference.removeEventListener(listener)
        super.onDestroy()
    }
}
