/*
 * Holds app-wide settings; ServerOracle and VERSION are mutable and shared.
 */
package id.co.sydavex.scanqrcode.classumum

object config {
    const val MY_REQUEST_CAMERA_PERMISSION_CODE = 50
    var ServerOracle = "http://localhost:8088/"
    var VERSION = ""
}
