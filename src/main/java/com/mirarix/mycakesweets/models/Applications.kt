/*
 * Holds one application: the applicant's personal details plus the same course fields that Course
 * holds. Every property has a default so Firebase Realtime Database can use the no-argument
 * constructor, and @IgnoreExtraProperties skips stored keys that have no matching property.
 */
package com.mirarix.mycakesweets.models

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class Applications(
    val application_id: String? = "",
    val full_Name: String? = "",
    val dob: String? = "",
    val tel_number: String? = "",
    val email_id: String? = "",
    val present_address: String? = "",
    val permanent_address: String? = "",
    val national_id_number: String? = "",
    val c_id: String? = "",
    val title: String? = "",
    val fees: Float? = 0F,
    val location: String? = "",
    val start_date: String? = "",
)
