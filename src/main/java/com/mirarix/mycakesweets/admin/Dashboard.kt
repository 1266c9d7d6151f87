/*
 * An admin home screen that lists every product under the products node in a two-column grid and
 * opens AddNewProduct from its button. A ValueEventListener attached in onCreate rebuilds
 * productList from each child's item node and refreshes ProductAdapter, which holds the same list.
 * onDestroy detaches the listener. On creation it also checks the storage permissions and requests
 * them, with a toast only when the read request is denied.
 */
package com.mirarix.mycakesweets.admin

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.mirarix.mycakesweets.R
import kotlinx.android.synthetic.main.activity_dashboard.*

class Dashboard : AppCompatActivity() {

    // Each permission is requested separately under its own code; only READ_PER_CODE is checked in
    // the result.
    private val WRITE_PER_CODE = 101
    private val READ_PER_CODE = 102
    lateinit var databaseReference : DatabaseReference
    lateinit var listener : ValueEventListener
    // Shared with ProductAdapter, so filling it and notifying the adapter updates the grid.
    var productList : ArrayList<Product> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        supportActionBar?.setTitle("Dashboard")
        setUpPermission()

        databaseReference = FirebaseDatabase.getInstance().getReference("products")

        rvProducts.layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        rvProducts.adapter = ProductAdapter(this, productList)

        listener = object: ValueEventListener {
            // Errors are ignored, so the grid keeps whatever it last showed.
            override fun onCancelled(error: DatabaseError) {
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Each snapshot holds the whole products node, so the list is rebuilt from scratch
                // rather than appended to, which avoids duplicates.
                productList.clear()
                for (ds in dataSnapshot.children) {
                    Log.e("Dash", "data = " + ds )
                    // Each child, e.g. ds42, keeps its Product under item, where AddNewProduct
                    // writes it.
                    productList.add(ds.child("item").getValue(Product::class.java)!!)
                }
                rvProducts.adapter?.notifyDataSetChanged()
            }
        }
        // The listener stays attached until onDestroy, fires once with current data and again on
        // every change.
        databaseReference.addValueEventListener(listener)

        btAddNewProduct.setOnClickListener {
            startActivity(Intent(this@Dashboard, AddNewProduct::class.java))
        }

    }

    // The listener holds this screen, so it stops with it.
    override fun onDestroy() {
        databaseReference.removeEventListener(listener)
        super.onDestroy()
    }

    // ------------ SETTING UP PERMISSION ----------------//
    fun setUpPermission() {
        val writeRes = ContextCompat.checkSelfPermission(applicationContext,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readRes = ContextCompat.checkSelfPermission(applicationContext,
            Manifest.permission.READ_EXTERNAL_STORAGE)

        // Requests are made only when neither permission is granted.
        if (writeRes != PackageManager.PERMISSION_GRANTED && readRes != PackageManager.PERMISSION_GRANTED) {
            makeRequest()
        }
    }

    // ------------ MAKE REQUEST FOR PERMISSION ----------------//
    fun makeRequest() {
        Toast.makeText(this, "Allow Permission Required !!", Toast.LENGTH_SHORT).show()
        ActivityCompat.requestPermissions(this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            WRITE_PER_CODE)
        ActivityCompat.requestPermissions(this,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            READ_PER_CODE)
    }

    // ------------ CODE AFTER GRANTING PERMISSION ----------------//
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for the write request get no message.
        if (requestCode == READ_PER_CODE) {
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
