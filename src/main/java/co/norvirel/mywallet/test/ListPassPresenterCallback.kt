/*
 * Load results: success receives a non-empty list, otherwise fail is called.
 */
package co.norvirel.mywallet.test

import co.norvirel.mywallet.model.PassModel

interface ListPassPresenterCallback {

    fun onListPassPresenterSuccess(listpass:List<PassModel>)
    fun onListPassPresenterFail()
}
