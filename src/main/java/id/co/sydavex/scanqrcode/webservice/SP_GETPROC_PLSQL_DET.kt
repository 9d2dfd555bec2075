/*
 * Posts an XML request naming a stored procedure, a user and numbered items, then copies the
 * ErrMsg and at2 to at4 elements of the XML reply into the map the getters read; before get_sp
 * runs, each getter gives anyType{}.
 */
package id.co.sydavex.scanqrcode.webservice

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import java.net.URL

class SP_GETPROC_PLSQL_DET {
    private val _Field = hashMapOf("ErrMsg" to "anyType{}", "at2" to "anyType{}", "at3" to "anyType{}", "at4" to "anyType{}")

    fun get_sp(aserver: String, ajml: String, auser: String, aitems: Map<Int, String>, aproc: String) {
        try {
            val acon = URL(aserver).openConnection()
            acon.doOutput = true
            // ajml "2" with items {1: "A&B"} sends item1 as A&amp;B and an empty item2; "0" sends
            // no items, and a non-number throws into the catch.
            val aparam = listOf("proc" to aproc, "user" to auser) + (1..ajml.toInt()).map { "item$it" to (aitems[it] ?: "") }
            acon.outputStream.write(aparam.joinToString("", "<get_sp>", "</get_sp>") { (k, v) -> "<$k>${v.replace("&", "&amp;").replace("<", "&lt;")}</$k>" }.toByteArray())
            val aparser = Xml.newPullParser()
            aparser.setInput(acon.inputStream, "UTF-8")
            while (aparser.next() != XmlPullParser.END_DOCUMENT)
                if (aparser.eventType == XmlPullParser.START_TAG && aparser.name in _Field) _Field[aparser.name] = aparser.nextText().ifEmpty { "anyType{}" }
        } catch (e: Exception) {
            _Field["ErrMsg"] = e.toString()
        }
    }

    fun get_ErrMsg() = _Field["ErrMsg"]!!
    fun get_at2() = _Field["at2"]!!
    fun get_at3() = _Field["at3"]!!
    fun get_at4() = _Field["at4"]!!
}
