/*
 * Covers the customer screens, all fed from the shop data that reset() writes before each test.
 * The splash hands over to the home page, whose product cards, buttons and store-listing fallback
 * are checked through the intents they start. The product details and store info screens follow.
 */
package com.mirarix.mycakesweets

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.mirarix.mycakesweets.activities.CoursePage
import com.mirarix.mycakesweets.activities.DetailsPage
import com.mirarix.mycakesweets.activities.HomePage
import com.mirarix.mycakesweets.activities.SplashScreen
import com.mirarix.mycakesweets.activities.StorePage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CustomerTest {
    @Before
    fun setUp() = reset()

    @Test
    fun splashAnimatesThenOpensHomePageAndFinishes() {
        val app = RuntimeEnvironment.getApplication()
        // Started with the manifest's launch intent, as Android would start the app.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = start(SplashScreen::class.java, launch)
        assertNotNull(splash.findViewById(R.id.cc1))

        // After 5 s of looper time the logo is no longer tied to the parent's bottom. By 8 s the
        // home page has been asked for and the splash is finishing.
        shadowOf(splash.mainLooper).idleFor(Duration.ofSeconds(5))
        val logo = splash.findViewById<View>(R.id.ivLogo).layoutParams as ConstraintLayout.LayoutParams
        assertEquals(ConstraintLayout.LayoutParams.UNSET, logo.bottomToBottom)
        shadowOf(splash.mainLooper).idleFor(Duration.ofSeconds(3))
        follow(splash, HomePage::class.java)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun homeListsProductsAndACardOpensItsDetails() {
        val home = start(HomePage::class.java)
        val rv = home.findViewById<RecyclerView>(R.id.rvHome)
        assertEquals(2, rv.adapter!!.itemCount)
        assertEquals("Chocolate Cake", rv.getChildAt(0).text(R.id.tvTitle))
        // Cards show the selling price, the cake's fifth constructor argument 99.5, not its 120.
        assertEquals("99.5", rv.getChildAt(0).text(R.id.tvPrice))

        rv.getChildAt(1).findViewById<View>(R.id.cvHome).performClick()
        val details = follow(home, DetailsPage::class.java)
        assertEquals("p2", details.intent.getStringExtra("id"))
    }

    @Test
    fun homeButtonsStartStoreShareListingAndCourses() {
        val home = start(HomePage::class.java)
        home.click(R.id.ivStore)
        follow(home, StorePage::class.java)

        home.click(R.id.ivShare)
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)

        home.click(R.id.ivLike)
        assertEquals(Uri.parse("market://details?id=com.mirarix.mycakesweets"), shadowOf(home).nextStartedActivity.data)

        home.click(R.id.btCourseReg)
        follow(home, CoursePage::class.java)
    }

    @Test
    fun likeFallsBackToTheWebListingWithoutAStoreApp() {
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. Only the web listing is made resolvable, so the market Uri
        // fails and the page has to fall back to the web listing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.mirarix.mycakesweets"))
        resolvable(web)
        val home = start(HomePage::class.java)
        home.click(R.id.ivLike)
        assertEquals(web.data, shadowOf(home).nextStartedActivity.data)
    }

    @Test
    fun detailsShowTheProductAndSlideItsImages() {
        // Built through its controller rather than start(), so the test can destroy the activity
        // later.
        val screen = Robolectric.buildActivity(DetailsPage::class.java, Intent().putExtra("id", "p1")).setup()
        val details = screen.get().also { settle() }
        assertEquals("Chocolate Cake", details.text(R.id.tvProductTitle))
        assertEquals("Dark chocolate sponge", details.text(R.id.tvProductDes))
        assertEquals("120.0 MVR", details.text(R.id.tvProductPrice))
        // The full price is shown struck through, with the selling price beside it.
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, details.findViewById<TextView>(R.id.tvProductPrice).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)
        assertEquals("99.5 MVR", details.text(R.id.tvSellingPrice))
        // One slider page for each of the cake's two images.
        assertEquals(2, details.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)

        details.click(R.id.btChat_N_Buy)
        assertEquals("tel:009600000000", shadowOf(details).nextStartedActivity.data.toString())
        details.click(R.id.ivBack)
        assertTrue(details.isFinishing)
        // Once the screen is gone, its slider stops turning
        screen.destroy()
        settle()
        val page = details.currentPageCounter
        // Sleeping moves the wall clock, which idleFor alone does not, so a slider timed by either
        // clock would have had 2.1 s to turn a page.
        Thread.sleep(2100)
        settle()
        assertEquals(page, details.currentPageCounter)
    }

    @Test
    fun storePageShowsTheStoreInfo() {
        // Each value comes from the storeinfo node in shop.
        val store = start(StorePage::class.java)
        assertEquals(
            listOf("Cakes to order", "7771234", "shop@example.com", "Male"),
            listOf(R.id.tvStoreInfo, R.id.tvStoreContact, R.id.tvStoreEmail, R.id.tvAddress).map { store.text(it) })
    }
}
