/*
 * Robolectric tests drive MainActivity through start, which creates it, waits out its startup
 * dialog and grants the camera, and through scan, which feeds barcode text into the scanner's
 * callback; results are read from the value TextViews and the latest AlertDialog. Expected data
 * come from the server at config.ServerOracle.
 */
package id.co.sydavex.scanqrcode

import android.app.AlertDialog
import android.content.Intent
import android.hardware.Camera
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import com.google.zxing.*
import com.journeyapps.barcodescanner.*
import id.co.sydavex.scanqrcode.classumum.config
import java.time.Duration
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    lateinit var activity: MainActivity

    /**
     * Runs queued main-thread tasks and polls done up to 100 times, 100 ms apart, about ten
     * seconds in all, before failing.
     */
    private fun await(done: () -> Boolean) {
        for (i in 1..100) {
            shadowOf(getMainLooper()).idle()
            if (done()) return
            Thread.sleep(100)
        }
        fail("timed out")
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).also {
        // Camera 0 is registered before setup so the activity finds a camera when it starts.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        activity = it.setup().get()
        await { !activity._Dialog!!.isShowing }
        // Grants the camera request; result 0 equals PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(config.MY_REQUEST_CAMERA_PERMISSION_CODE, arrayOf(), intArrayOf(0))
    }

    private fun scan(text: String) {
        // Calls the view's private callback directly with a QR_CODE result holding only text, so
        // no camera frame is needed.
        ReflectionHelpers.getField<BarcodeCallback>(activity._QrView!!.barcodeView, "callback")
            .barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null))
        // Advances the looper clock by 1.1 s so that tasks delayed up to then run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100))
        await { !activity._Dialog!!.isShowing }
    }

    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun message() = shadowOf(alert()).message.toString()

    private fun shown() = listOf(R.id.value_id, R.id.value_desc, R.id.value_unit, R.id.value_location)
        .map { activity.findViewById<TextView>(it).text.toString() }

    @Test
    fun startAsksForCameraAndMenuTurnsScannerOffAndOn() {
        val controller = start()
        val scanner = activity._QrView!!.barcodeView
        assertEquals("Asset Scanner 1.0", activity.supportActionBar!!.title)
        assertTrue(ShadowDialog.getShownDialogs().contains(activity._Dialog))
        assertEquals(config.MY_REQUEST_CAMERA_PERMISSION_CODE, shadowOf(activity).lastRequestedPermission.requestCode)
        assertNotNull(scanner.cameraInstance)
        // Turning the scanner off through the menu hides the view and releases the camera; turning
        // it on reopens the camera.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.off))
        assertTrue(activity.onOptionsItemSelected(RoboMenuItem(R.id.logo)))
        assertEquals(View.INVISIBLE, activity._QrView!!.visibility)
        assertNull(scanner.cameraInstance)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.on))
        assertEquals(View.VISIBLE, activity._QrView!!.visibility)
        assertNotNull(scanner.cameraInstance)
        controller.destroy()
        assertNull(scanner.cameraInstance)
    }

    @Test
    fun scanShowsEachBarcodesRecordOrSaysItHasNone() {
        start()
        scan("FA-0001")
        assertEquals(listOf("FA-0001", "Laptop Dell Latitude 5420", "Unit", "IT Room Lt. 2"), shown())
        assertNotNull(activity._QrView!!.barcodeView.cameraInstance)
        scan("FA-0003")
        assertEquals(listOf("FA-0003", "Meja Kerja Kayu", "Buah", "Ruang Rapat Lt. 3"), shown())
        // An unknown barcode yields an alert naming it rather than filling the fields.
        scan("XX-9999")
        assertEquals("Tidak ada data barcode XX-9999", message())
    }

    @Test
    fun newerServerVersionOffersTheApk() {
        start()
        assertEquals("Versi baru 1.1 tersedia", message())
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var intent: Intent? = null
        // nextStartedActivity returns each started intent once, so the last one read is kept in
        // intent.
        await { shadowOf(activity).nextStartedActivity?.also { intent = it }?.action == Intent.ACTION_VIEW }
        assertEquals("http://localhost:8088/scanqrcode.apk", intent!!.dataString)
    }

    @Test
    fun withNoServerTheAlertsTellWhatWentWrong() {
        // Nothing listens on port 1, so both the version check and the lookup fail to connect.
        config.ServerOracle = "http://localhost:1/"
        start()
        assertEquals("Error ketika check versi database", message())
        assertEquals("OK", alert().getButton(AlertDialog.BUTTON_NEUTRAL).text)
        scan("FA-0001")
        assertTrue(message().contains("Connection refused"))
        // config is a shared object, so the default server is restored for later tests.
        config.ServerOracle = "http://localhost:8088/"
    }
}
