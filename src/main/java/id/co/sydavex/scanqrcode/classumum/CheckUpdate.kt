/*
 * Reads the current version and APK link from the server's xitfa_read_versi procedure, stores the
 * version in config.VERSION, and offers a Download dialog that opens that link; setMContext must
 * run before updatemsafe.
 */
package id.co.sydavex.scanqrcode.classumum

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import id.co.sydavex.scanqrcode.webservice.SP_GETPROC_PLSQL_DET

class CheckUpdate {
    class Hasil(val hasil: Boolean)

    private var mContext: Context? = null
    private var _UrlApk = ""

    fun setMContext(context: Context) {
        mContext = context
    }

    fun GetServerDbDanVersi(): Hasil {
        val aval = SP_GETPROC_PLSQL_DET()
        aval.get_sp(config.ServerOracle, "0", "", mapOf(), "xitfa_read_versi")
        // ErrMsg still equal to anyType{} means no error, because the server sent empty text or
        // left it out.
        if (aval.get_ErrMsg() != "anyType{}") return Hasil(false)
        config.VERSION = aval.get_at2()
        _UrlApk = aval.get_at3()
        return Hasil(true)
    }

    fun updatemsafe() {
        AlertDialog.Builder(mContext).setMessage("Versi baru ${config.VERSION} tersedia")
            .setPositiveButton("Download") { _, _ -> mContext!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(_UrlApk))) }.show()
    }
}
