/*
 * Lists the courses stored under the "course_info" database node and opens a search of
 * applications by an entered phone number. A value listener added in onCreate refills courseList
 * on every change and tells the RecyclerView's adapter to redraw. The adapter holds this same
 * list, so the list is changed in place rather than replaced. The listener stays registered until
 * onDestroy removes it.
 */
package com.mirarix.mycakesweets.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.mirarix.mycakesweets.R
import com.mirarix.mycakesweets.adapters.CourseAdapter
import com.mirarix.mycakesweets.models.Course
import java.util.ArrayList

class CoursePage : AppCompatActivity() {

    /**
     * This list is shared with CourseAdapter. Replacing the object instead of mutating it would
     * leave the adapter showing the old list.
     */
    var courseList = ArrayList<Course>()
    /**
     * Both are set in onCreate and used by onDestroy to unregister.
     */
    lateinit var reference: DatabaseReference
    lateinit var listener: ValueEventListener
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_page)

        supportActionBar?.title = "Courses For Apply"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val database = FirebaseDatabase.getInstance()
        reference = database.getReference("course_info")

        findViewById<RecyclerView>(R.id.rvCourses).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvCourses).adapter = CourseAdapter(this, courseList)
        listener = reference.addValueEventListener(object : ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Clearing first makes each snapshot replace the whole list. Without it, every
                // update would append duplicates.
                courseList.clear()

                for (singleChild in dataSnapshot.children) {
                    Log.e("CoursePAge","data = " + singleChild)
                    // Each child is mapped to a Course. The !! throws if a child converts to null.
                    val course = singleChild.getValue(Course::class.java)!!
                    courseList.add(course)
                }
                findViewById<RecyclerView>(R.id.rvCourses).adapter?.notifyDataSetChanged()


            }

            // On cancellation nothing is done, so the last loaded courses stay on screen.
            override fun onCancelled(error: DatabaseError) {

            }
        })

        findViewById<Button>(R.id.bt_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Blank or whitespace-only input shows an error and does not open the search.
                if (findViewById<EditText>(R.id.et_search).text.isBlank()) {
                    findViewById<EditText>(R.id.et_search).setError("Add your Tel. Number")
                }
                else{
                    // The trimmed text is passed under the "id" extra.
                    startActivity(Intent(this@CoursePage, SearchApplications::class.java).putExtra("id", findViewById<EditText>(R.id.et_search).text.toString().trim()))
                }
            }

        })

    }

    /**
     * Returns true because going back has already handled the up navigation.
     */
    override fun onSupportNavigateUp(): Boolean{
        onBackPressed()
        return true
    }

    // The listener holds this screen, so it stops with it.
    override fun onDestroy() {
        reference.removeEventListener(listener)
        super.onDestroy()
    }
}
