package com.mirarix.mycakesweets

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.mirarix.mycakesweets.admin.Product
import com.mirarix.mycakesweets.models.Course
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// What Android does around the app's screens under Robolectric, and the tests' shared data.

val cake = Product("p1", "Chocolate Cake", 3, 120f, 99.5f, "Dark chocolate sponge", mapOf("img0" to "cake0.png", "img1" to "cake1.png"))
// AddNewProduct lets a product go without images, as the tart does
val tart = Product("p2", "Lemon Tart", 5, 60f, 45f, "Lemon curd")
val shop = mapOf(
    "products" to mapOf("p1" to mapOf("item" to cake), "p2" to mapOf("item" to tart)),
    "storeinfo" to mapOf("info" to "Cakes to order", "contact" to "7771234", "email" to "shop@example.com", "address" to "Male"),
    "course_info" to mapOf("c1" to Course("c1", "Cake Decorating", 1500f, "Hulhumale", "10 - 1 - 2027")),
)

/** Sets up the manifest's provider, as Android would, and replaces the whole database with [tree]. */
fun reset(tree: Map<String, Any> = shop) {
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    FirebaseDatabase.getInstance().getReference("/").setValue(tree)
}

/** Lets [intent] resolve to another app's activity, as a gallery or a browser would. */
fun resolvable(intent: Intent) = shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(intent,
    ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "other.app"; name = "Other" } })

fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(type, intent).setup().get().also { settle() }

/** Starts the activity that [from] asked for, once it is checked to be [type]. */
fun <T : Activity> follow(from: Activity, type: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent.component?.className)
    return start(type, intent)
}

fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    settle()
}

fun Activity.fill(vararg fields: Pair<Int, String>) =
    fields.forEach { (id, value) -> findViewById<EditText>(id).setText(value) }

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.text(id: Int) = window.decorView.text(id)

fun read(path: String): DataSnapshot {
    var seen: DataSnapshot? = null
    val reference = FirebaseDatabase.getInstance().getReference(path)
    val listener = reference.addValueEventListener(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            if (seen == null) seen = snapshot
        }

        override fun onCancelled(error: DatabaseError) {}
    })
    settle()
    reference.removeEventListener(listener)
    return seen!!
}
