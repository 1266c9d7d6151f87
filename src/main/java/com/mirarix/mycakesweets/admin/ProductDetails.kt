/*
 * Shows one product from the Realtime Database and lets the admin delete it along with its stored
 * images. onCreate takes the product id from the intent, attaches a grid that shows proImgList,
 * and listens on products/<id>/item. Each change there refills the text fields and the image list.
 * The delete button removes each storage file named in that list and then the whole products/<id>
 * node. The list is only filled after the first data callback, and onDestroy detaches the
 * listener.
 */
package com.mirarix.mycakesweets.admin

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.mirarix.mycakesweets.R
import java.util.ArrayList

class ProductDetails : AppCompatActivity() {
    lateinit var databaseReference: DatabaseReference
    lateinit var storageReference: StorageReference

    /**
     * The listener fills this list, ProImgAdapter displays it, and the delete button reads it.
     */
    var proImgList = ArrayList<String>()
    /**
     * Kept so that onDestroy can remove this exact listener.
     */
    lateinit var listener: ValueEventListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_details)
        supportActionBar!!.setTitle("Product Detail")
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // Set by ProductAdapter's click handler under the key "id".
        val id = intent.getStringExtra("id")
        Log.e("PD", "id = $id")

        val rvProImages     = findViewById<RecyclerView>(R.id.rvProImages)

        // Five image columns per row, scrolling vertically.
        rvProImages.layoutManager = GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false)
        rvProImages.adapter = ProImgAdapter(proImgList)


        // Points at the whole product node. Fields are read from its "item" child, but deletion
        // removes the entire node.
        databaseReference = FirebaseDatabase.getInstance().getReference("products").child(id)
        storageReference = FirebaseStorage.getInstance().getReference("product_img")

        // Fires once with the current data and again after every change under "item", until it is
        // removed.
        listener = databaseReference.child("item").addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                Log.e("PD", error.message)
            }
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                Log.e("PD", "title = ${dataSnapshot.child("title").getValue(String::class.java)}")
                var tvProId = findViewById<TextView>(R.id.tvProId)
                tvProId.setText(dataSnapshot.child("id").getValue(String::class.java))

                val tvProTitle = findViewById<TextView>(R.id.tvProTitle)
                tvProTitle.setText(dataSnapshot.child("title").getValue(String::class.java))

                val tvProDes = findViewById<TextView>(R.id.tvProDes)
                tvProDes.setText(dataSnapshot.child("description").getValue(String::class.java))

                val tvProQty = findViewById<TextView>(R.id.tvProQty)
                // qty is read as a Float, so a stored 3 shows as "3.0". A missing value makes
                // toString give the text "null"; the two prices behave the same way.
                tvProQty.setText(dataSnapshot.child("qty").getValue(Float::class.java).toString())

                val tvProPrice = findViewById<TextView>(R.id.tvProPrice)
                tvProPrice.setText(dataSnapshot.child("price").getValue(Float::class.java).toString())

                val tvProSellingPrice = findViewById<TextView>(R.id.tvProSellingPrice)
                tvProSellingPrice.setText(dataSnapshot.child("sellingPrice").getValue(Float::class.java).toString())





                // Only keys img0 to img4 are checked. A missing key, such as img2, is skipped and
                // the others are still added. Each change refills the list.
                proImgList.clear()
                for (i in 0..4) {
                    if (dataSnapshot.child("imgMap").child("img$i").getValue(String::class.java)!=null) {
                        proImgList.add(dataSnapshot.child("imgMap").child("img$i").getValue(String::class.java).toString())
                        Log.e("PD", "img = ${dataSnapshot.child("imgMap").child("img$i").getValue(String::class.java)}")
                    }
                }
                    // The adapter was set before the listener was attached, so it is never null
                    // here.
                    rvProImages.adapter!!.notifyDataSetChanged()


            }
        })

        var btProDelete     = findViewById<Button>(R.id.btProDelete)
        btProDelete.setOnClickListener {

            // Each storage delete runs on its own and is not awaited. A failed delete only shows a
            // toast.
            for (img in proImgList) {
                Toast.makeText(this, "img = $img ", Toast.LENGTH_SHORT).show()
                storageReference.child(img).delete().addOnFailureListener {
                    Toast.makeText(this, "Product img Delete failed,  Retry! ",Toast.LENGTH_SHORT).show()
                }
            }
            // Starts right after the image deletes are started, whatever their outcome. On success
            // it leaves the screen.
            databaseReference.removeValue().addOnSuccessListener {
               onBackPressed()
                Toast.makeText(this, "Product Deleted",Toast.LENGTH_SHORT).show()
            }.addOnFailureListener {
                Toast.makeText(this, "Product Deleted Failed, Retry! ",Toast.LENGTH_SHORT).show()
            }




        }


    }

    override fun onNavigateUp(): Boolean {
        onBackPressed()
        return super.onNavigateUp()
    }

    // The listener holds this screen, so it stops with it.
    override fun onDestroy() {
        // Uses the same "item" path and listener instance that were registered in onCreate.
        databaseReference.child("item").removeEventListener(listener)
        super.onDestroy()
    }

}
