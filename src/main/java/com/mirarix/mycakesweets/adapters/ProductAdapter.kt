/*
 * Shows products as cards in a RecyclerView, each with its title, price and first image, and opens
 * the product details screen on tap. The text fields are filled at once during binding. The image
 * is then fetched from Firebase Storage under "product_img": its download URL is resolved and
 * passed to Picasso. The view holder's tag links each async result to the most recent bind.
 */
package com.mirarix.mycakesweets.adapters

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
import com.mirarix.mycakesweets.activities.DetailsPage
import com.mirarix.mycakesweets.admin.Product
import com.squareup.picasso.Picasso

class ProductAdapter(
    val context: Context,
    val productList: ArrayList<Product>,
) : RecyclerView.Adapter<ProductAdapter.MyHolder>() {
    /**
     * Looks up the image, title, price and card views once for each inflated card.
     */
    class MyHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var iv: ImageView = itemView.findViewById(R.id.iv)
        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        var tvPrice: TextView = itemView.findViewById(R.id.tvPrice)
        var cv: CardView = itemView.findViewById(R.id.cvHome)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.card_home,parent,false)
        return MyHolder(v)
    }

    override fun getItemCount(): Int {
        return productList.size
    }

    override fun onBindViewHolder(holder: ProductAdapter.MyHolder, position: Int) {
        holder.tvTitle.text = productList[position].title
        // The selling price is shown in its plain string form, with no currency added.
        holder.tvPrice.text = productList[position].sellingPrice.toString()

        // The file name is the "img0" entry of imgMap, placed in a string template. If that entry
        // is missing, the child name becomes the text "null".
        val ref = FirebaseStorage.getInstance().getReference("product_img").child("${productList[position].imgMap.get("img0")}")
        // The download URL resolves asynchronously. Picasso then shows ic_log_img while loading
        // and again if the load fails, as does a failed URL. The holder may be bound to another
        // product by then, so only the request of its latest bind, kept in the tag, sets the image.
        holder.iv.tag = ref
        ref.downloadUrl.addOnSuccessListener {
            Log.e("adapter", "image name = ${productList[position].imgMap.get("img0")}")
            if (holder.iv.tag == ref) Picasso.get().load(it.toString()).placeholder(R.drawable.ic_log_img).error(R.drawable.ic_log_img).into(holder.iv)
        }
            .addOnFailureListener { if (holder.iv.tag == ref) Picasso.get().load(R.drawable.ic_log_img).into(holder.iv) }

        // The only extra sent is the product id, under the key "id".
        holder.cv.setOnClickListener {
            val intent = Intent(context,DetailsPage::class.java)
            intent.putExtra("id",productList[position].id)
            context.startActivity(intent)
        }

    }
}
