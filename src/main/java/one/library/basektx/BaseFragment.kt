/*
 * Base fragment that creates its view model from its generic type argument in onCreate, observes
 * that model's action events and relays each one to the hosting BaseActivity. The host is kept
 * only when it is a BaseActivity; otherwise relayed actions and keyboard helpers do nothing.
 * Subclasses give the layout via getLayoutId and do their setup in setUp, which runs after the
 * view is inflated.
 */
package one.library.basektx

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import java.lang.reflect.ParameterizedType

abstract class BaseFragment<V : BaseViewModel> : Fragment() {
    lateinit var viewModel: V
        protected set

    /**
     * Java callers see the setter as setActivity; it stays null unless the host is a BaseActivity.
     */
    @set:JvmName("setActivity")
    var baseActivity: BaseActivity<*>? = null

    companion object{
        /**
         * Shared by every fragment; when true, each lifecycle callback logs under the fragment's
         * class name.
         */
        var ENABLE_BASE_FRAGMENT_DEBUG = false
    }

    open fun createViewModel(): V {
        if (ENABLE_BASE_FRAGMENT_DEBUG) {
            Log.d(javaClass.name, "createViewModel...")
        }
        return createViewModelFromParameterizedType()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (ENABLE_BASE_FRAGMENT_DEBUG) {
            Log.d(javaClass.name, "onAttach...")
        }
        if (context is BaseActivity<*>) {
            baseActivity = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ENABLE_BASE_FRAGMENT_DEBUG) {
            Log.d(javaClass.name, "onCreate...")
        }
        // Must precede initViewModelEvent, which reads viewModel; reading a lateinit property
        // before it is assigned throws.
        viewModel = createViewModel()
        // An overriding subclass may still hand back null from Java code
        if (viewModel == null) {
            viewModel = createViewModelFromParameterizedType()
        }
        initViewModelEvent()
    }

    private fun initViewModelEvent() {
        if (viewModel is BaseViewModel){
            viewModel.lifecycleOwner = this
            // The fragment is the owner, so events arrive only while it is started. Code 1 shows
            // loading with message and cancelable, 2 dismisses it, 3 shows a toast, and 4 and 5
            // finish the host; other codes are ignored.
            viewModel.actionLiveData.observe(this, Observer { action->
                when(action.action) {
                    1 -> baseActivity?.showLoading(action.message, action.cancelable)
                    2 -> baseActivity?.dismissLoading()
                    3 -> baseActivity?.showToast(action.message)
                    4 -> baseActivity?.finishThis()
                    5 -> baseActivity?.finishWithResultOK()
                }
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (ENABLE_BASE_FRAGMENT_DEBUG) {
            Log.d(javaClass.name, "onCreateView...")
        }
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (ENABLE_BASE_FRAGMENT_DEBUG) {
            Log.d(javaClass.name, "onActivityCreated...")
        }
        // Runs after onCreateView, so setUp can find views in the inflated layout.
        setUp()
    }

    abstract fun setUp()

    fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Scoped to the given fragment, so the same class yields the same instance across repeated
     * calls.
     */
    fun <T : ViewModel> createViewModel(fragment: Fragment, cls: Class<T>): T {
        return ViewModelProviders.of(fragment).get(cls)
    }

    // Uses the last type argument of the generic superclass as the ViewModel class
    private fun createViewModelFromParameterizedType(): V {
        var viewModelClass: Class<V>
        // Only the direct superclass is read: for A : BaseFragment<MyVm>() MyVm is used, while a
        // subclass of SimpleBaseFragment gets a plain BaseViewModel.
        val genericSuperclass = javaClass.genericSuperclass
        if (genericSuperclass is ParameterizedType) {
            val arguments = genericSuperclass.actualTypeArguments
            viewModelClass = arguments[arguments.size - 1] as Class<V>
        } else {
            viewModelClass = BaseViewModel::class.java as Class<V>
        }
        return createViewModel(this, viewModelClass)
    }

    fun setDisplayHomeAsUpEnabled(enable: Boolean) {
        // Does nothing without a BaseActivity host or its support action bar.
        val supportActionBar = baseActivity?.supportActionBar
        supportActionBar?.setDisplayHomeAsUpEnabled(enable)
        supportActionBar?.setDisplayShowHomeEnabled(enable)
    }

    /**
     * True only while added, not removing or detached, with an activity, a view and a BaseActivity
     * host.
     */
    fun isSafe(): Boolean {
        if (isRemoving || activity == null || isDetached || !isAdded || view == null) {
            return false
        }
        return baseActivity != null
    }

    fun hideKeyboard() {
        if (isSafe()) {
            baseActivity?.hideKeyboard()
        }
    }

    fun showKeyboard(editText: View) {
        if (isSafe()) {
            baseActivity?.showKeyboard(editText)
        }
    }

    override fun onResume() {
        super.onResume()
        if (ENABLE_BASE_FRAGMENT_DEBUG) {
            Log.d(javaClass.name, "onResume...")
        }
    }

    override fun onPause() {
        super.onPause()
        if (ENABLE_BASE_FRAGMENT_DEBUG) {
            Log.d(javaClass.name, "onPause...")
        }
    }

    override fun onStop() {
        super.onStop()
        if (ENABLE_BASE_FRAGMENT_DEBUG) {
            Log.d(javaClass.name, "onStop...")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (ENABLE_BASE_FRAGMENT_DEBUG) {
            Log.d(javaClass.name, "onDestroyView...")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (ENABLE_BASE_FRAGMENT_DEBUG) {
            Log.d(javaClass.name, "onDestroy...")
        }
    }

}
