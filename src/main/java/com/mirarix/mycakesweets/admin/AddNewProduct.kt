/*
 * An admin screen that collects up to five picked images and product fields, uploads each image to
 * Firebase Storage and then writes a Product to the Realtime Database. Each picked image comes
 * back through onActivityResult into photoList, which the horizontal image list shows. On submit,
 * uploadImages starts one upload per image, adds its task to uploadTasks and returns the generated
 * name at once. Those names fill the Product's image map. The Product is written only after
 * Tasks.whenAll over uploadTasks succeeds, and uploadTasks is cleared at each submit.
 */
package com.mirarix.mycakesweets.admin

import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.mirarix.mycakesweets.R
import kotlinx.android.synthetic.main.activity_add_new_product.*

class AddNewProduct : AppCompatActivity() {

    // Root of Firebase Storage; uploadImages puts files under its product_img child.
    lateinit var storageReference: StorageReference
    // Points at the products node, the same node Dashboard listens to.
    lateinit var databaseReference: DatabaseReference
    private var mImgUri:Uri? = null

    // Request code that onActivityResult matches to tell picker results apart.
    private val PICK_IMAGE_REQUEST = 1234
    // The adapter is given this same list, so adding to it and calling notifyDataSetChanged shows
    // the new image.
    val photoList = ArrayList<Uri>()
    val uploadUrlList = ArrayList<String>()
    // Filled by uploadImages during a submit and waited on by Tasks.whenAll before the database
    // write.
    val uploadTasks = ArrayList<Task<UploadTask.TaskSnapshot>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_new_product)

        storageReference = FirebaseStorage.getInstance().reference
        databaseReference = FirebaseDatabase.getInstance().getReference("products")

        supportActionBar?.title = "Add Product"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        //------ SET UP RECYCLER VIEW AND ADAPTER
        rv.adapter = ProductImgAdapter(photoList)
        rv.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)


        btAddPhoto.setOnClickListener {
            // Each successful pick adds one Uri, so the picker opens only while fewer than five
            // images are chosen.
            if (photoList.size < 5) {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_GET_CONTENT
                if (intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(intent, PICK_IMAGE_REQUEST)
                }

            } else {
                Toast.makeText(this, " Only upload only 5 images!", Toast.LENGTH_SHORT).show()
            }


        }

        btSumit.setOnClickListener {
            // Quantity and prices must be numbers, else nothing is uploaded or written.
            if (tvQty.text.toString().toIntOrNull() == null || tvPrice.text.toString().toFloatOrNull() == null ||
                tvSellingPrice.text.toString().toFloatOrNull() == null) {
                Toast.makeText(this, "Enter numbers for Qty, Price and Selling Price", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Clearing first means whenAll waits only for the uploads this submit starts.
            uploadTasks.clear()
            val map = HashMap<String, String>()
            // Keys follow photo order and match the index in each file name; three photos give
            // img0, img1 and img2. With no photos the map stays empty and whenAll has no tasks to
            // wait on.
            var i = 0
            for (x in photoList) {
                map["img$i"] = uploadImages(x, i)
                i++
            }
            Log.e("AP", map.toString())
            // The database key is "ds" plus the typed id, e.g. 42 gives "ds42"; writing to an
            // existing key replaces that product's item.
            val productId = "ds" + tvProductId.text
            val title = tvTitle.text.toString()
            // The check above lets only numbers reach toInt and toFloat.
            val qty = tvQty.text.toString().toInt()
            val cp = tvPrice.text.toString().toFloat()
            val sp = tvSellingPrice.text.toString().toFloat()
            val des = tvDiscription.text.toString()

            val product = Product(productId, title, qty, cp, sp, des, map)

            // Written at products/<productId>/item, the path Dashboard reads each product from,
            // once every image upload has succeeded; a failed upload fails the whole submit.
            Tasks.whenAll(uploadTasks).onSuccessTask { databaseReference.child(productId).child("item").setValue(product) }.
                addOnSuccessListener(object : OnSuccessListener<Void> {
                    override fun onSuccess(result: Void?) {
                        // Closes this screen once the write succeeds, returning to the previous
                        // one.
                        onBackPressed()
                        Toast.makeText(this@AddNewProduct, "Product Added Successfully !", Toast.LENGTH_SHORT).show()
                    }
                }).
                addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(exception: Exception) {
                        Toast.makeText(this@AddNewProduct, "Adding Product is failed, Retry !", Toast.LENGTH_SHORT).show()
                    }
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick or a result without a Uri falls to the else branch and adds nothing.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.data != null) {
            mImgUri = data.data
            photoList.add(mImgUri!!)
            rv.adapter?.notifyDataSetChanged()
        } else {
            Toast.makeText(this, "Image not selected", Toast.LENGTH_SHORT).show()
        }
    }

    // ---------------- BACK BUTTON CLICK  ---------------- //

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onNavigateUp(): Boolean {
        onBackPressed()
        return super.onNavigateUp()
    }

    // ---------------- PHOTO UPLOAD  ---------------- //

    // --------- FUNCTION TO GET FILE EXTENSION ----------//
    fun getExtension(uri: Uri): String? {
        // Maps the content type to an extension, e.g. image/jpeg gives "jpg"; an unknown or
        // missing type gives null.
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri))
    }

    // --------- FUNCTION TO GET FILE NAME ----------//
    fun getFileName(uri: Uri): String {
        // "NA" marks that no display name was found, so the path fallback below runs.
        var result: String = "NA"
        if (uri.scheme.equals("content")) {
            // For content Uris the provider's DISPLAY_NAME column holds the user-visible file
            // name.
            val cursor: Cursor? = contentResolver.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    val x: Int = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    result = cursor.getString(x)
                }
            } finally {
                cursor?.close()
            }
        }
        if (result == "NA") {
            // Falls back to the last path segment, e.g. "/pics/cake.png" gives "cake.png"; a path
            // with no slash is kept whole.
            result = uri.path.toString()
            val cut = result.lastIndexOf('/')
            if (cut != -1) {
                result = result.substring(cut + 1)
            }
        }
        return result
    }

    fun uploadImages(uri: Uri, index: Int): String {
        // The name is current millis, the image's index and the MIME extension, e.g.
        // "123456789_0.jpg", so images uploaded within one millisecond stay apart. If the type
        // has no known extension, the template writes "null".
        val imgName = System.currentTimeMillis().toString() + "_" + index + "." + getExtension(uri)
        // Files go in product_img, the same folder ProImgAdapter resolves names against.
        val fileRef = storageReference.child("product_img").child(imgName)

        // The task is recorded before listeners are attached; each upload shows its own toast on
        // success or failure.
        fileRef.putFile(uri).also { uploadTasks.add(it) }.addOnSuccessListener(object : OnSuccessListener<UploadTask.TaskSnapshot> {
                override fun onSuccess(snapshot: UploadTask.TaskSnapshot?) {
                    Toast.makeText(this@AddNewProduct, "Done", Toast.LENGTH_SHORT).show()
                }
            }).
            addOnFailureListener(object: OnFailureListener {
                override fun onFailure(exception: Exception) {
                    Toast.makeText(this@AddNewProduct, "Failed uploading", Toast.LENGTH_SHORT).show()
                }
            })
        // The name is returned as soon as the upload starts; the submit waits for its task in
        // uploadTasks.
        return imgName
    }

}
