/*
 * Base view model that turns UI requests into numbered action events posted on one LiveData, which
 * BaseFragment observes and forwards to its host. It also owns a disposable container that is
 * emptied when the model is cleared.
 */
package one.library.basektx

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable

open class BaseViewModel : ViewModel(), IViewModelAction {

    var lifecycleOwner: LifecycleOwner? = null

    /**
     * Assigning value must happen on the main thread; an observer that is not started receives
     * only the latest event.
     */
    internal var actionLiveData: MutableLiveData<BaseActionEvent> = MutableLiveData()

    var compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun startLoading() {
        // The result is cancelable, because the one-argument overload sets cancelable to true.
        startLoading(null)
    }

    override fun startLoading(message: String?){
        actionLiveData.value = BaseActionEvent(1).apply {
            this.message = message
            cancelable = true
        }
    }

    override fun startLoading(message: String?, cancelable: Boolean){
        actionLiveData.value = BaseActionEvent(1).apply {
            this.message = message
            this.cancelable = cancelable
        }
    }

    override fun dismissLoading(){
        actionLiveData.value = BaseActionEvent(2)
    }

    override fun showToast(message: String?){
        actionLiveData.value = BaseActionEvent(3).apply {
            this.message = message
        }
    }

    override fun finish() {
        actionLiveData.value = BaseActionEvent(4)
    }

    override fun finishWithResultOK() {
        actionLiveData.value = BaseActionEvent(5)
    }

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }


}
