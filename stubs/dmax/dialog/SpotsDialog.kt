// Stand-in for the spots-dialog library: a plain loading AlertDialog.
package dmax.dialog

import android.app.AlertDialog
import android.content.Context

class SpotsDialog {
    class Builder {
        private var context: Context? = null

        fun setContext(context: Context) = apply { this.context = context }

        /**
         * Shows no animated spots, unlike the library.
         */
        fun build(): AlertDialog = AlertDialog.Builder(context).setMessage("Loading...").create()
    }
}
