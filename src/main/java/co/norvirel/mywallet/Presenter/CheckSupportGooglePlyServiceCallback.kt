/*
 * Receives the outcome of the Google Play services presence check.
 */
package co.norvirel.mywallet.Presenter

interface CheckSupportGooglePlyServiceCallback {
    fun onCheckSupportGooglePlyServiceSuccess()
    fun onCheckSupportGooglePlyServiceFail(message : String)
}
