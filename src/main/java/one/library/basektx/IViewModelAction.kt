/*
 * UI requests a view model can raise: loading, toasts and finishing the screen.
 */
package one.library.basektx

interface IViewModelAction {
    fun startLoading()

    fun startLoading(message: String?)

    fun startLoading(message: String?, cancelable: Boolean)

    fun dismissLoading()

    fun showToast(message: String?)

    fun finish()

    fun finishWithResultOK()
}
