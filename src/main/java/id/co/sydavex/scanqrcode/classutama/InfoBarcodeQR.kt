/*
 * Declares a class with no members.
 */
package id.co.sydavex.scanqrcode.classutama

class InfoBarcodeQR
