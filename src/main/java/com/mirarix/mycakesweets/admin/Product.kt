/*
 * Holds one product as stored in Firebase; defaults give the no-argument constructor the database
 * needs, and unknown keys are ignored.
 */
package com.mirarix.mycakesweets.admin

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class Product(
    val id: String? = "",
    val title: String? = "",
    val qty : Int? = 0,
    val price: Float? = 0f,
    val sellingPrice: Float? = 0f,
    val description: String? = "",
    val imgMap : Map<String, String?> = HashMap()
)
