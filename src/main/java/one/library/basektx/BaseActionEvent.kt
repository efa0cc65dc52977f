/*
 * Event a view model posts to BaseActivity; the action picks a UI step, and message and cancelable
 * are its arguments.
 */
package one.library.basektx

class BaseActionEvent constructor(action: Int = BaseActionEvent.DEFAULT) : BaseEvent(action) {

    var message: String? = null
    var cancelable: Boolean = false

    companion object {
        const val SHOW_LOADING_DIALOG = 1
        const val DISMISS_LOADING_DIALOG = 2
        const val SHOW_TOAST = 3
        const val FINISH = 4
        const val FINISH_WITH_RESULT_OK = 5
        const val DEFAULT = -100
    }
}
