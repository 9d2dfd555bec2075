/*
 * Scans barcodes continuously from a camera view, looks each one up through a stored-procedure
 * call in a background task, and shows the result in four text views. The camera opens only once
 * the camera permission is granted. A separate thread compares the app version reported by the
 * server with the installed one. Each scan pauses the scanner and shows the progress dialog. The
 * lookup task's finally block resumes scanning and dismisses the dialog, so only one scan is
 * handled at a time.
 */
package id.co.sydavex.scanqrcode

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView

import dmax.dialog.SpotsDialog

import id.co.sydavex.scanqrcode.classumum.AlertDialogClass2
import id.co.sydavex.scanqrcode.classumum.CheckUpdate
import id.co.sydavex.scanqrcode.classumum.config
import id.co.sydavex.scanqrcode.classumum.mvitem
import id.co.sydavex.scanqrcode.classutama.InfoBarcodeQR
import id.co.sydavex.scanqrcode.webservice.SP_GETPROC_PLSQL_DET

class MainActivity : AppCompatActivity() {

    internal var _QrView: DecoratedBarcodeView? = null
    /**
     * The same progress dialog serves both the startup version check and every barcode lookup.
     */
    internal var _Dialog: AlertDialog? = null
    private lateinit var _Tv_faid: TextView
    private lateinit var _Tv_desc: TextView
    private lateinit var _Tv_unit: TextView
    private lateinit var _Tv_location: TextView
    /**
     * A new task is created for each scan, so this holds only the most recent lookup.
     */
    internal var _InfoQRData: GetInfoBrcPltScanMatPacking? = null
    private var _ErrMsg = ""
    private var _InfobarcodeQR:InfoBarcodeQR? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_qr)

        _QrView = findViewById(R.id.qr_view)
        _Dialog = SpotsDialog.Builder().setContext(this).build()

        val appname = packageManager.getPackageInfo(packageName, 0).versionName
        // The installed versionName is appended to the title, for example "Asset Scanner 1.2".
        supportActionBar!!.title = "Asset Scanner " + appname

        setupPermission()

        _Tv_faid = findViewById(R.id.value_id)
        _Tv_desc = findViewById(R.id.value_desc)
        _Tv_unit = findViewById(R.id.value_unit)
        _Tv_location = findViewById(R.id.value_location)
        // The callback fires on every decode, and pausing the view stops further callbacks until
        // onPostExecute resumes it.
        _QrView!!.decodeContinuous(object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult) {

                _Dialog!!.show()
                _QrView!!.pause()

                // A Handler built without a looper uses the current thread's looper, and the
                // lookup starts one second after the scan.
                android.os.Handler().postDelayed({

                    val abarcode = result.text
                    _InfoQRData = GetInfoBrcPltScanMatPacking()
                    _InfoQRData!!.execute(abarcode)

                }, 1000)

            }

            override fun possibleResultPoints(resultPoints: List<ResultPoint>) {

            }
        })

        // The dialog is shown before the thread starts, and checkForUpdate dismisses it when the
        // check finishes.
        _Dialog!!.show()
        object : Thread("thread version") {
            override fun run() {
                checkForUpdate()
            }
        }.start()

    }

    fun checkForUpdate() {

        // This runs on the worker thread, which is given its own looper here; Looper.loop at the
        // end then keeps that thread running.
        Looper.prepare()
        val valhas = _CheckUpdate.GetServerDbDanVersi()
        if (isDestroyed) return
        if (valhas.hasil) {
            val version = packageManager.getPackageInfo(packageName, 0).versionName

            // An update runs only when the server version is non-empty and differs, so with 1.3
            // against an installed 1.2 it runs, and with 1.2 against 1.2 it does not.
            if (config.VERSION != "" && config.VERSION != version) {

                _CheckUpdate.setMContext(this)
                _CheckUpdate.updatemsafe()

            }

        } else {

            runAlertDialog("Error ketika check versi database",1)

        }

        _Dialog!!.dismiss()
        Looper.loop()
    }

    /**
     * This is reached when permission is already held, when it is granted, and from the "on" menu
     * item.
     */
    fun openCameraQRCode(){
        _QrView!!.setVisibility(View.VISIBLE)
        _QrView!!.resume()
    }

    override fun onDestroy() {
        _QrView!!.pause()
        super.onDestroy()
    }

    fun setupPermission() {

        if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), config.MY_REQUEST_CAMERA_PERMISSION_CODE)
        } else {
            openCameraQRCode()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        // An empty grantResults array gives null, which fails the comparison, so the camera stays
        // closed.
        if (requestCode == config.MY_REQUEST_CAMERA_PERMISSION_CODE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {

            openCameraQRCode()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.logo -> return true
            // "off" hides the view and pauses it, and "on" reverses both.
            R.id.off -> {
                _QrView!!.setVisibility(View.INVISIBLE)
                _QrView!!.pause()
            }
            R.id.on -> openCameraQRCode()

        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * A single CheckUpdate is shared by all instances, and setMContext hands it the current
         * activity before updating.
         */
        val _CheckUpdate = CheckUpdate()
    }

    fun runAlertDialog(imsg: String, itipe: Int) {

        val adialog = AlertDialogClass2.alertDialog(imsg, itipe, this@MainActivity)
        // Every caller in this class passes type 1, and the neutral OK button only closes the
        // dialog.
        adialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK") { dialog, id -> dialog.dismiss() }
        adialog.show()

    }

    /**
     * As an inner class, the task reaches the activity's views, dialog and scanner directly.
     */
    @SuppressLint("StaticFieldLeak")
    inner class GetInfoBrcPltScanMatPacking : AsyncTask<String, Void, SP_GETPROC_PLSQL_DET>() {

        /**
         * The scanned text is kept here so that onPostExecute can show it as the ID.
         */
        var _Barcode = ""

        override fun onPreExecute() {

        }

        override fun doInBackground(vararg aparam: String): SP_GETPROC_PLSQL_DET {

            // Only the first argument is used.
            _Barcode = aparam[0]

            val amvitem = mvitem()
            val aval = SP_GETPROC_PLSQL_DET()

            amvitem.SetData(1, _Barcode)
            aval.get_sp(config.ServerOracle, "1", "", amvitem.Contents(), "xitfa_read_porcfa01")

            return aval

        }

        override fun onProgressUpdate(vararg values: Void) {

        }

        override fun onPostExecute(aval: SP_GETPROC_PLSQL_DET) {

            // This early return comes before the try block, so a destroyed activity skips the
            // resume and dismiss calls.
            if (isDestroyed) return
            try {

                // An error text of "anyType{}" counts as success, and any other text is shown to
                // the user as the error.
                if (aval.get_ErrMsg() == "anyType{}") {

                    // a leading 'ú' in the description means no record was found
                    if (aval.get_at2()[0] != 'ú') {

                        _Tv_faid.text = _Barcode
                        _Tv_desc.text = aval.get_at2()
                        _Tv_unit.text = aval.get_at3()
                        _Tv_location.text = aval.get_at4()

                    } else {

                        _ErrMsg = "Tidak ada data barcode $_Barcode"
                        runAlertDialog(_ErrMsg,1)
                    }

                } else {
                    _ErrMsg = aval.get_ErrMsg()
                    runAlertDialog(_ErrMsg,1)
                }

            } catch (e: Exception) {

                // An empty description makes the [0] index throw, and that exception is shown
                // here.
                runAlertDialog(e.message.toString(),1)

            } finally {

                // Scanning was paused when the barcode arrived, so it restarts here on every path.
                _QrView!!.resume()
                _Dialog!!.dismiss()
            }

        }

    }

}
