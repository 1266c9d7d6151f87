package com.mirarix.mycakesweets.admin

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.storage.FirebaseStorage
import com.mirarix.mycakesweets.R
import com.squareup.picasso.Picasso
import java.util.ArrayList

/**
 * Shows products as cards; tapping a card opens ProductDetails with that product's id. The context
 * must be an Activity, because the click handler starts ProductDetails from it without a new task.
 */
class ProductAdapter(
    val context: Context,
    val productList: ArrayList<Product>
): RecyclerView.Adapter<ProductAdapter.MyHolder>() {
    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv: ImageView        = itemView.findViewById(R.id.ivProduct)
        var tvTitle: TextView    = itemView.findViewById(R.id.tvProductTitle)
        var tvPrice: TextView    = itemView.findViewById(R.id.tvProductPrice)
        var cv: CardView         = itemView.findViewById(R.id.cvProduct)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.card_product, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return productList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.tvTitle.setText(productList.get(position).title)
        holder.tvPrice.setText(productList.get(position).sellingPrice.toString())
        var storageReference = FirebaseStorage.getInstance().getReference("product_img")
        // Only the "img0" entry is shown. It is a file name under the "product_img" storage
        // folder; a product without it gets the name "null", which is never found.
        var imgPath = storageReference.child("${productList.get(position).imgMap.get("img0")}")
          // The download URL arrives asynchronously; Picasso then loads it into this card's image,
          // unless the holder was bound again since (its tag holds the latest request). A failed
          // URL clears the image that a recycled holder still shows.
          holder.iv.tag = imgPath
          imgPath.downloadUrl.addOnSuccessListener {
              Log.e("adapter", "image name = "+productList.get(position).imgMap.get("img0"))
              if (holder.iv.tag == imgPath) Picasso.get().load(it.toString()).into(holder.iv)
          }.addOnFailureListener { if (holder.iv.tag == imgPath) { Picasso.get().cancelRequest(holder.iv); holder.iv.setImageDrawable(null) } }

          holder.cv.setOnClickListener {
             var productDetails = Intent(context, ProductDetails::class.java)
              // ProductDetails reads this "id" extra to find the record.
              productDetails.putExtra("id", productList.get(position).id)
              context.startActivity(productDetails)

                  }

    }


}
