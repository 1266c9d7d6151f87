/*
 * A read-only image list that takes stored image names and shows each one by asking Firebase
 * Storage for its download URL under product_img, then loading that URL with Picasso. The names
 * are the ones AddNewProduct generates on upload. The remove icon in each card is hidden.
 */
package com.mirarix.mycakesweets.admin

import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.FirebaseStorage
import com.mirarix.mycakesweets.R
import com.squareup.picasso.Picasso

class ProImgAdapter(val imgList: ArrayList<String>): RecyclerView.Adapter<ProImgAdapter.ProductHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.card_product_img, parent, false)
        return ProductHolder(view)
    }

    override fun getItemCount(): Int {
        return imgList.size
    }

    override fun onBindViewHolder(holder: ProductHolder, position: Int) {
        // The download URL arrives asynchronously, so the image loads after binding returns.
        FirebaseStorage.getInstance().getReference("product_img").child(imgList[position])
            .downloadUrl.
                addOnSuccessListener(object : OnSuccessListener<Uri> {
                    override fun onSuccess(uri: Uri?) {
                        Log.e("adapter", "image name = " + imgList + "[position]")
                        Picasso.get().load(uri.toString()).into(holder.ivImg)
                    }
                }).addOnFailureListener { }

        // Hidden because this list only displays images.
        holder.ivDelete?.visibility = View.GONE
    }

    class ProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivImg = itemView.findViewById<ImageView>(R.id.ivImg)
        var ivDelete = itemView.findViewById<ImageView>(R.id.ivRemovePhoto)

    }

}
