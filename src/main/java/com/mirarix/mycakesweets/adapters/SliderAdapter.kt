/*
 * Pages through product images in a ViewPager, with one page for each Storage file name in pList.
 * instantiateItem inflates a page, adds it to the container and returns the view itself as the
 * page key. isViewFromObject matches pages against that key, and destroyItem removes the same
 * view. Each image loads asynchronously, after its download URL has been resolved.
 */
package com.mirarix.mycakesweets.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.google.firebase.storage.FirebaseStorage
import com.mirarix.mycakesweets.R
import com.squareup.picasso.Picasso

class SliderAdapter(
    val context: Context,
    val pList: ArrayList<String>
) : PagerAdapter() {

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View ,`object`: Any) : Boolean{
        return view.equals(`object`)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The page is inflated without being attached, so it is added to the container further
        // down.
        val v = LayoutInflater.from(context).inflate(R.layout.imge_slider,container,false)
        val iv: ImageView = v.findViewById(R.id.iv_img_slider)

        // The file names are looked up under "product_img", the same folder that ProductAdapter
        // uses.
        var ref = FirebaseStorage.getInstance().getReference("product_img").child(pList[position])

        ref.downloadUrl.addOnSuccessListener {
            Log.e("pager_adapter","image name = ${pList[position]}")
            Picasso.get().load(it.toString()).placeholder(R.mipmap.ic_launcher).into(iv)
        }
            .addOnFailureListener {  }


        container.addView(v)
        return v


    }

    override fun getCount(): Int {
        return pList.size
    }



}
