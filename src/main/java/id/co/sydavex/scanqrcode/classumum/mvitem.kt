/*
 * Maps numbered slots to string values; setting a slot again replaces it.
 */
package id.co.sydavex.scanqrcode.classumum

class mvitem {
    private val items = HashMap<Int, String>()

    fun SetData(islot: Int, avalue: String) {
        items[islot] = avalue
    }

    fun Contents(): Map<Int, String> = items
}
