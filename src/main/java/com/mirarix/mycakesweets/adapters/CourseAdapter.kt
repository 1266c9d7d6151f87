/*
 * Lists courses as cards in a RecyclerView and opens the course application screen when a card is
 * tapped. onCreateViewHolder inflates one card, and MyHolder keeps its four text views and the
 * card itself. onBindViewHolder then fills them from courseList at the given position and sets the
 * tap handler. The adapter keeps a reference to the list rather than a copy, so the item count
 * always follows its current size.
 */
package com.mirarix.mycakesweets.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.mirarix.mycakesweets.R
import com.mirarix.mycakesweets.activities.ApplyForCourse
import com.mirarix.mycakesweets.models.Course

class CourseAdapter(val context: Context ,
val courseList:ArrayList<Course>
) : RecyclerView.Adapter<CourseAdapter.MyHolder>() {
    /**
     * Each view is looked up once per inflated card, so a card that is reused skips findViewById
     * on every rebind.
     */
    class MyHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var tvTitle: TextView = itemView.findViewById(R.id.tvCourseTitle)
        var tvFees: TextView = itemView.findViewById(R.id.tvCoursePrice)
        var tvLocation: TextView = itemView.findViewById(R.id.tvCourseLocation)
        var tvStartDate: TextView = itemView.findViewById(R.id.tvCourseStartDate)
        var cv: CardView = itemView.findViewById(R.id.cvCourse)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseAdapter.MyHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.card_course_details,parent,false)
        return MyHolder(v)
    }

    override fun getItemCount(): Int {
        return courseList.size
    }

    override fun onBindViewHolder(holder: CourseAdapter.MyHolder, position: Int) {
        holder.tvTitle.text = courseList[position].title
        // The unit is added with no space, so fees of 250 show as "250MVR".
        holder.tvFees.text = courseList[position].fees.toString() +"MVR"
        holder.tvLocation.text = courseList[position].location.toString()
        holder.tvStartDate.text = courseList[position].start_date.toString()

        // A new listener replaces the old one on each bind, so a reused card opens the course it
        // now shows. The intent sends the id, title, start date, location and fees as extras with
        // keys that start with "c_".
        holder.cv.setOnClickListener {
            val intent = Intent(context,ApplyForCourse::class.java)
            intent.putExtra("c_id",courseList[position].c_id)
            intent.putExtra("c_title",courseList[position].title)
            intent.putExtra("c_date",courseList[position].start_date)
            intent.putExtra("c_location",courseList[position].location)
            intent.putExtra("c_fees", courseList[position].fees)
            context.startActivity(intent)
        }


    }
}
