/*
 * Shows a list of image URIs as cards, loading each one with Picasso into the card's image view.
 * Tapping a card's remove icon deletes that entry. Removal changes imgList itself, so any caller
 * holding the same list sees it shrink.
 */
package com.mirarix.mycakesweets.admin

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.mirarix.mycakesweets.R
import com.squareup.picasso.Picasso

class ProductImgAdapter(val imgList: ArrayList<Uri>): RecyclerView.Adapter<ProductImgAdapter.ProductHolder>() {

    class ProductHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Both views are nullable because findViewById yields null when the inflated card has no
         * view with that id.
         */
        var ivImg: ImageView? = itemView.findViewById(R.id.ivImg)
        var ivDelete: ImageView? = itemView.findViewById(R.id.ivRemovePhoto)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.card_product_img, parent, false)
        return ProductHolder(view)
    }

    override fun getItemCount(): Int {
        return imgList.size
    }

    override fun onBindViewHolder(holder: ProductHolder, position: Int) {
        Picasso.get().load(imgList[position]).into(holder.ivImg)

        holder.ivDelete?.setOnClickListener {
            // The entry is removed from the shared list first; notifyDataSetChanged then rebinds
            // every remaining row so the positions match the list again.
            imgList.removeAt(position)
            notifyDataSetChanged()
        }
    }
}
