/*
 * Lists every product live from the database and offers buttons to other screens, to sharing and
 * to rating. A value listener on the products node rebuilds a list shared with the product adapter
 * on each change, and the listener is kept in a field so onDestroy can remove it. The share button
 * sends plain text through a chooser. The rate button opens the store listing and falls back to a
 * web URL when no app handles the market scheme.
 */
package com.mirarix.mycakesweets.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.mirarix.mycakesweets.R
import com.mirarix.mycakesweets.adapters.ProductAdapter
import com.mirarix.mycakesweets.admin.Product
import kotlinx.android.synthetic.main.activity_home_page.*

class HomePage : AppCompatActivity() {

    lateinit var databaseReference: DatabaseReference
    lateinit var listener: ValueEventListener
    // Same list object handed to the adapter below, so it must be cleared and refilled in place,
    // not replaced.
    var pList = ArrayList<Product>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_page)



        databaseReference = FirebaseDatabase.getInstance().getReference("products")

        rvHome.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL,false)
        rvHome.adapter = ProductAdapter(this, pList)
        listener = databaseReference.addValueEventListener(object : ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Cleared first so each change yields one copy of each product rather than a
                // growing list.
                pList.clear()
                for (d in dataSnapshot.children){
                    Log.e("Dash", "data = $d")
                    // Each product is read from its item child into a Product.
                    pList.add(d.child("item").getValue(Product::class.java)!!)
                }
                rvHome.adapter?.notifyDataSetChanged()
            }

            override fun onCancelled(error: DatabaseError) {
            }

        })

        ivStore.setOnClickListener{
            startActivity(Intent(this, StorePage::class.java))
        }
        ivShare.setOnClickListener{
            try {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "My application name")
                var shareMessage = "\nLet me recommend you this application\n\n"
                shareMessage = """${shareMessage}https://play.google.com/store/apps/details?id=com.mirarix.mycakesweets""" + "\n\n"
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                // A chooser lets the user pick the target app; any exception is caught, and the
                // tap then does nothing more.
                startActivity(Intent.createChooser(shareIntent, "choose one"))
            } catch (e: Exception) {
            }
        }
        ivLike.setOnClickListener{
            // Uses this app's own package name, so the listing follows the installed app id.
            val uri: Uri = Uri.parse("market://details?id=" + this.packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // NO_HISTORY drops the store screen from the back stack once it is left; NEW_DOCUMENT
            // with MULTIPLE_TASK opens it as its own task instead of inside this app's.
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                // No store app installed: fall back to the web page
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + this.packageName)
                    )
                )
            }
        }
        btCourseReg.setOnClickListener{
            startActivity(Intent(this, CoursePage::class.java))
        }
    }

    // The listener holds this screen, so it stops with it.
    override fun onDestroy() {
        databaseReference.removeEventListener(listener)
        super.onDestroy()
    }
}
