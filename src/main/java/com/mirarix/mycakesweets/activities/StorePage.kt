/*
 * Shows store details read from the "storeinfo" node of the Firebase Realtime Database in four
 * text views. onCreate sets the layout before adding the listener, because onDataChange looks up
 * those views by id. The listener is never removed here, so every later change to the node refills
 * all four fields.
 */
package com.mirarix.mycakesweets.activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.mirarix.mycakesweets.R

class StorePage : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_page)

        supportActionBar?.title = "Store Details"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val ref = FirebaseDatabase.getInstance().getReference("storeinfo")
        ref.addValueEventListener(object : ValueEventListener{
            override fun onCancelled(error: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                // A child that is missing gives null from getValue, and a TextView shows null text
                // as empty, so that field is left blank.
                findViewById<TextView>(R.id.tvStoreInfo).text = snapshot.child("info").getValue(String::class.java)
                findViewById<TextView>(R.id.tvStoreContact).text = snapshot.child("contact").getValue(String::class.java)
                findViewById<TextView>(R.id.tvStoreEmail).text = snapshot.child("email").getValue(String::class.java)
                findViewById<TextView>(R.id.tvAddress).text = snapshot.child("address").getValue(String::class.java)
            }

        })

    }

    /**
     * The Up arrow enabled in onCreate behaves like Back; returning true marks the navigation as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
