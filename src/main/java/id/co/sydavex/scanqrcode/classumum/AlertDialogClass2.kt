/*
 * Builds, without showing, a platform AlertDialog titled Error when itipe is 1 and Info otherwise.
 */
package id.co.sydavex.scanqrcode.classumum

import android.app.AlertDialog
import android.content.Context

object AlertDialogClass2 {
    fun alertDialog(imsg: String, itipe: Int, context: Context): AlertDialog =
        AlertDialog.Builder(context).setTitle(if (itipe == 1) "Error" else "Info").setMessage(imsg).create()
}
