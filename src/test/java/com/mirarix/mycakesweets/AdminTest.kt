/*
 * Drives the admin screens against the in-memory database and its storage. reset() restores the
 * database to the shared shop data before each test. follow() checks the class of each screen that
 * is started. Image picks are answered with a result holding a temporary file, and what a screen
 * saved is read back through read() and the storage references.
 */
package com.mirarix.mycakesweets

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.storage.FirebaseStorage
import com.mirarix.mycakesweets.admin.AddNewProduct
import com.mirarix.mycakesweets.admin.Dashboard
import com.mirarix.mycakesweets.admin.Product
import com.mirarix.mycakesweets.admin.ProductDetails
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AdminTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun setUp() = reset()

    /**
     * Each picked image is a real file whose text names it, so the stored bytes show which picks
     * survived.
     */
    private fun image(name: String): Uri = Uri.fromFile(tmp.newFile(name).apply { writeText("bytes of $name") })

    private fun stored(name: String) = FirebaseStorage.getInstance().getReference("product_img").child(name)

    @Test
    fun dashboardAsksForStorageAndListsProductsInAGrid() {
        val dash = start(Dashboard::class.java)
        assertArrayEquals(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), shadowOf(dash).lastRequestedPermission.requestedPermissions)
        val grid = dash.findViewById<RecyclerView>(R.id.rvProducts)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        // The second card is p2, the tart from shop. Its shown price, 45.0, is the fifth
        // constructor argument, the one the add test fills from the selling price field.
        assertEquals("Lemon Tart", grid.getChildAt(1).text(R.id.tvProductTitle))
        assertEquals("45.0", grid.getChildAt(1).text(R.id.tvProductPrice))

        grid.getChildAt(1).findViewById<View>(R.id.cvProduct).performClick()
        // The card passes its record key as the id extra.
        assertEquals("p2", follow(dash, ProductDetails::class.java).intent.getStringExtra("id"))
        dash.click(R.id.btAddNewProduct)
        follow(dash, AddNewProduct::class.java)
    }

    @Test
    fun addingAProductUploadsItsImagesAndWritesTheRecord() {
        resolvable(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"))
        val add = start(AddNewProduct::class.java)
        val strip = add.findViewById<RecyclerView>(R.id.rv)
        // Five picks, photo0 to photo4, each answered with RESULT_OK and the file's Uri as data.
        for (i in 0..4) {
            add.click(R.id.btAddPhoto)
            val asked = shadowOf(add).nextStartedActivityForResult
            shadowOf(add).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(image("photo$i.png")))
        }
        add.click(R.id.btAddPhoto)
        // A sixth tap with five images asks for no picker and only shows the limit toast.
        assertNull(shadowOf(add).nextStartedActivityForResult)
        assertEquals(" Only upload only 5 images!", ShadowToast.getTextOfLatestToast())
        // Removing the first image three times drops photo0, photo1 and photo2. Settling before
        // each tap lets the strip lay out again, so child 0 is the current first image.
        repeat(3) {
            settle()
            strip.getChildAt(0).findViewById<View>(R.id.ivRemovePhoto).performClick()
        }
        settle()
        assertEquals(2, strip.adapter!!.itemCount)

        add.fill(R.id.tvProductId to "7", R.id.tvTitle to "Fruit Cake", R.id.tvQty to "4", R.id.tvPrice to "80",
            R.id.tvSellingPrice to "70.5", R.id.tvDiscription to "Raisins")
        add.click(R.id.btSumit)
        assertTrue(add.isFinishing)

        // Product id 7 is stored under the key ds7.
        val product = read("products/ds7/item").getValue(Product::class.java)!!
        // imgMap is taken from the record itself because the test does not fix the stored names;
        // they are checked through their contents below.
        assertEquals(Product("ds7", "Fruit Cake", 4, 80f, 70.5f, "Raisins", product.imgMap), product)
        // img0 and img1 hold the two images left after the removals, in strip order.
        assertEquals(listOf("bytes of photo3.png", "bytes of photo4.png"),
            listOf("img0", "img1").map { File(stored(product.imgMap[it]!!).downloadUrl.result.path!!).readText() })
    }

    @Test
    fun nothingIsWrittenWithoutNumbersOrWhenAnUploadFails() {
        resolvable(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"))
        val add = start(AddNewProduct::class.java)
        // Qty is left empty, so the submit stops at the number check.
        add.fill(R.id.tvProductId to "8", R.id.tvTitle to "Bun", R.id.tvPrice to "5", R.id.tvSellingPrice to "4")
        add.click(R.id.btSumit)
        assertEquals("Enter numbers for Qty, Price and Selling Price", ShadowToast.getTextOfLatestToast())

        add.fill(R.id.tvQty to "2")
        add.click(R.id.btAddPhoto)
        val photo = image("gone.png")
        shadowOf(add).receiveResult(shadowOf(add).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(photo))
        // Deleting the picked file makes its upload fail, so no record may appear under ds8 and
        // the screen stays open.
        File(photo.path!!).delete()
        add.click(R.id.btSumit)
        assertTrue(ShadowToast.showedToast("Adding Product is failed, Retry !"))
        assertFalse(add.isFinishing)
        assertFalse(read("products/ds8").exists())
    }

    @Test
    fun productDetailsShowTheRecordAndDeleteRemovesItWithItsImages() {
        for (name in cake.imgMap.values) stored(name!!).putFile(image(name))
        val details = start(ProductDetails::class.java, Intent().putExtra("id", "p1"))
        assertEquals(
            listOf("p1", "Chocolate Cake", "Dark chocolate sponge", "3.0", "120.0", "99.5"),
            listOf(R.id.tvProId, R.id.tvProTitle, R.id.tvProDes, R.id.tvProQty, R.id.tvProPrice, R.id.tvProSellingPrice).map { details.text(it) })
        assertEquals(2, details.findViewById<RecyclerView>(R.id.rvProImages).adapter!!.itemCount)

        details.click(R.id.btProDelete)
        assertTrue(details.isFinishing)
        assertFalse(read("products/p1").exists())
        // Neither image can be fetched any more, so both are gone from storage.
        assertFalse(stored("cake0.png").downloadUrl.isSuccessful || stored("cake1.png").downloadUrl.isSuccessful)
    }
}
