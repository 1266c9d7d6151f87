/*
 * Holds one course record from Firebase Realtime Database; the defaults on every property provide
 * the no-argument constructor that the database mapping needs.
 */
package com.mirarix.mycakesweets.models

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class Course(
    val c_id: String? = "",
    val title: String? = "",
    val fees: Float? = 0F,
    val location: String? = "",
    val start_date: String? = "",
)
