/*
 * Shows one product's details, read live from the database node named by the "id" extra. A value
 * listener fills the text views and refills an image URL list that the slider adapter shares. A
 * timer, posting through a main-thread handler, then turns the slider every two seconds. Both the
 * listener and the timer live in fields so onDestroy can stop them, and a button sends a dial URI
 * to an outside messaging app.
 */
package com.mirarix.mycakesweets.activities

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.mirarix.mycakesweets.R
import com.mirarix.mycakesweets.adapters.SliderAdapter
import kotlinx.android.synthetic.main.activity_details_page.*
import java.util.Timer
import java.util.TimerTask

class DetailsPage : AppCompatActivity() {
    lateinit var databaseReference: DatabaseReference
    lateinit var storageReference: StorageReference
    /**
     * Same list object given to the slider adapter, so clearing and refilling it here, then
     * calling notifyDataSetChanged, is how the slider updates.
     */
    var proImgList = ArrayList<String>()
    /**
     * Index of the next page to show; the runnable reads and advances it, always on the main
     * thread.
     */
    var currentPageCounter : Int = 0
    /**
     * Kept so onDestroy can detach the same listener object that was added.
     */
    lateinit var listener: ValueEventListener
    val timer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details_page)
        supportActionBar?.hide()
        val id = intent.getStringExtra("id")
        Log.e("PD", "id = ${id}")

        // All reads below are under products/<id>; the product fields sit in its item child.
        databaseReference = FirebaseDatabase.getInstance().getReference("products").child(id)
        storageReference = FirebaseStorage.getInstance().getReference("product_img")

        viewpager.adapter = SliderAdapter(this, proImgList)

        listener = databaseReference.child("item").addValueEventListener(object : ValueEventListener{
            override fun onCancelled(error: DatabaseError) {
                Log.e("PD", error.message)
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                Log.e("PD", "title = ${dataSnapshot.child("title").getValue(String::class.java)}")
                tvProductTitle.text = dataSnapshot.child("title").getValue(String::class.java)
                tvProductDes.text = dataSnapshot.child("description").getValue(String::class.java)
                // A price of 12.5 shows as "12.5 MVR"; a missing value shows as "null MVR", since
                // the template prints null.
                tvProductPrice.text = "${dataSnapshot.child("price").getValue(Float::class.java)} MVR"
                // The list price is drawn struck through, beside the selling price set next.
                tvProductPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                tvSellingPrice.text = "${dataSnapshot.child("sellingPrice").getValue(Float::class.java)} MVR"
                // Checks at most five keys, img0 to img4; absent keys are skipped, so the slider
                // can hold fewer than five images. Each change refills the list.
                proImgList.clear()
                for (i in 0..4){
                    if (dataSnapshot.child("imgMap").child("img$i").getValue(String::class.java)!=null){
                        proImgList.add(dataSnapshot.child("imgMap").child("img$i").getValue(String::class.java).toString())
                        Log.e("PD", "img = ${dataSnapshot.child("imgMap").child("img$i").getValue(String::class.java)}")
                    }
                }
                viewpager.adapter?.notifyDataSetChanged()
            }

        })

        // Advances the slider every two seconds, wrapping back to the first image
        val handler = Handler()
        val update = Runnable {
            // Wraps the counter at the list size, also when the list has shrunk. With three images
            // the pages shown are 0, 1, 2, 0, 1, and so on.
            if (currentPageCounter >= proImgList.size){
                currentPageCounter = 0
            }
            viewpager.setCurrentItem(currentPageCounter++)
        }
        // The TimerTask runs on a background thread, so it only posts the runnable to the handler,
        // which runs it on the main thread where the pager may be changed. The first tick comes
        // after 2000 ms, then one every 2000 ms.
        timer.schedule(object : TimerTask(){
            override fun run() {
                handler.post(update)
            }

        }, 2000, 2000)

        ivBack.setOnClickListener{
            onBackPressed()
        }
        btChat_N_Buy.setOnClickListener{
            val phone = "009600000000"
            val uri = Uri.parse("tel:" + Uri.encode(phone))
            val intent = Intent(Intent.ACTION_VIEW)
            // The explicit class name routes the view intent to that one app's activity instead of
            // offering a chooser.
            intent.setClassName("com.viber.voip", "com.viber.voip.WelcomeActivity")
            intent.data = uri
            startActivity(intent)
        }
    }

    // The timer and the listener hold this screen, so both stop with it.
    override fun onDestroy() {
        timer.cancel()
        databaseReference.child("item").removeEventListener(listener)
        super.onDestroy()
    }
}
