/*
 * Base activity that links each screen to a view model whose class is read from the subclass's
 * generic type argument. onCreate registers the activity with ActivityHolder, inflates layoutId
 * when it is nonzero, builds the view model, subscribes to its action events and then calls setUp.
 * Action events drive loading dialogs, toasts and finishing, and isSafe keeps dialogs off a
 * destroyed or finishing activity. A back press is first offered to this activity's visible
 * BaseFragments and only then handled by default.
 */
package one.library.basektx

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import java.lang.reflect.ParameterizedType
import one.library.basektx.utils.ActivityHolder
import one.library.dailog.helper.LoadingDialogHelper

abstract class BaseActivity<V : BaseViewModel> : AppCompatActivity() {

    /**
     * Holds the dialog from the latest showLoading call; each new call cancels the previous dialog
     * if it is still showing.
     */
    private var loadingDialog: Dialog? = null

    /**
     * Assigned in onCreate before setUp runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: V
        protected set

    val isSafe: Boolean
        get() = if (Build.VERSION.SDK_INT >= 17) !isDestroyed else !isFinishing

    fun createViewModel(): V {
        if (ENABLE_BASE_ACTIVITY_DEBUG) {
            Log.d(javaClass.name, "createViewModel...")
        }
        return createViewModelFromParameterizedType()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ENABLE_BASE_ACTIVITY_DEBUG) {
            Log.d(javaClass.name, "onCreate...")
        }
        // Paired with removeActivity in onDestroy.
        ActivityHolder.getInstance().addActivity(this)
        // A value of zero skips inflation here, leaving the content view to the subclass.
        if (layoutId != 0) {
            setContentView(layoutId)
        }
        var vm = createViewModel()
        if (vm == null) {
            vm = createViewModelFromParameterizedType()
        }
        // Order matters: viewModel must be assigned before initViewModelEvent and setUp, because
        // both read it.
        this.viewModel = vm
        initViewModelEvent()
        setUp()
    }

    private fun initViewModelEvent() {
        // Gives the view model this activity as its lifecycle owner and maps each posted action to
        // one UI method. Observing with this activity delivers events only while it is at least
        // started, and the observer is removed on destroy.
        if (viewModel is BaseViewModel) {
            (viewModel as BaseViewModel).lifecycleOwner = this
            (viewModel as BaseViewModel).actionLiveData.observe(this, Observer { event ->
                val action = event.action
                // Each branch returns after handling its action. A null or unknown action, such as
                // DEFAULT, does nothing.
                if (action != null && action == BaseActionEvent.SHOW_LOADING_DIALOG) {
                    showLoading(event.message, event.cancelable)
                    return@Observer
                }
                if (action != null && action == BaseActionEvent.DISMISS_LOADING_DIALOG) {
                    dismissLoading()
                    return@Observer
                }
                if (action != null && action == BaseActionEvent.SHOW_TOAST) {
                    showToast(event.message)
                    return@Observer
                }
                if (action != null && action == BaseActionEvent.FINISH) {
                    finishThis()
                    return@Observer
                }
                if (action != null && action == BaseActionEvent.FINISH_WITH_RESULT_OK) {
                    finishWithResultOK()
                }
            })
        }
    }

    /**
     * Overload that always makes the dialog cancelable.
     */
    fun showLoading(message: String? = "") {
        if (!isSafe) return
        dismissLoading()
        this.loadingDialog = LoadingDialogHelper.showLoadingDialog(this, message, true)
    }

    abstract val layoutId: Int

    fun showLoading(message: String?, cancelable: Boolean) {
        if (!isSafe) return
        dismissLoading()
        this.loadingDialog = LoadingDialogHelper.showLoadingDialog(this, message, cancelable)
    }

    fun dismissLoading() {
        if (!isSafe) return
        // Only a dialog that is still showing is cancelled; a null or already closed one is
        // ignored.
        if (this.loadingDialog != null) {
            if (this.loadingDialog!!.isShowing) {
                this.loadingDialog!!.cancel()
            }
        }
    }

    open fun showToast(message: String?) {
        // Null or empty messages show nothing.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
    }

    fun finishThis() {
        finish()
    }

    fun finishWithResultOK() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Walks the fragments in fragment-manager order and asks each added, visible BaseFragment
     * hosted by this activity. The first one that returns true stops the loop and suppresses the
     * default back handling.
     */
    override fun onBackPressed() {
        var isIntercepted = false
        try {
            // When the activity is destroyed or finishing, no fragment is asked and default
            // handling runs.
            if (isSafe) {
                val manager = supportFragmentManager
                val fragmentList = manager.fragments
                for (fragment in fragmentList) {
                    if (fragment != null
                        && fragment.isAdded
                        && fragment.userVisibleHint
                    ) {
                        if (fragment is BaseFragment<*>) {
                            val activity = fragment.activity
                            if (activity != null && activity === this) {
                                isIntercepted = fragment.onBackPressed()
                                if (isIntercepted) {
                                    break
                                }
                            }
                        }
                    }
                }
            }
            if (!isIntercepted) {
                super.onBackPressed()
            }
        } catch (e: Exception) {
            // Any exception during dispatch ends in finishing the activity instead of propagating.
            e.printStackTrace()
            Log.e("BaseActivity", "onBackPressedException")
            finish()
        }

    }

    fun <T : ViewModel> createViewModel(activity: FragmentActivity, cls: Class<T>): T {
        // Scopes the view model to the given activity, so repeated calls return the same instance
        // while that activity's store lives.
        return ViewModelProviders.of(activity).get(cls)
    }

    // Uses the last generic type argument of the subclass as the view model class
    private fun createViewModelFromParameterizedType(): V {
        @Suppress("UNCHECKED_CAST")
        var vm: V? = null
        val type = javaClass.genericSuperclass
        // When the direct superclass has no type arguments, for example in a further subclass of a
        // concrete activity, a plain BaseViewModel is created instead.
        if (type !is ParameterizedType) {
            return createViewModel(
                this,
                BaseViewModel::class.java as Class<V>
            ) as V
        } else {
            val types = type.actualTypeArguments
            // For a subclass declared as LoginActivity : BaseActivity<LoginViewModel>(),
            // genericSuperclass is BaseActivity<LoginViewModel>, and LoginViewModel is created.
            // The view model must therefore be the last type argument of the direct superclass.
            val vmType = types[types.size - 1]
            vm = createViewModel(
                this,
                vmType as Class<V>
            ) as V
        }
        return vm
    }

    abstract fun setUp()

    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm != null && imm.isActive()) {
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly. The decor
            // view token targets this window whichever view has focus.
            imm.hideSoftInputFromWindow(window.decorView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    fun showKeyboard(editText: View?) {
        if (editText == null || editText.context == null) return
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm?.let {
            // Runs 300 ms later. The isSafe check skips focusing when the activity has been
            // destroyed or is finishing by then.
            editText.postDelayed(Runnable {
                if (!isSafe) return@Runnable
                editText.requestFocus()
                it.showSoftInput(editText, 0)
            }, 300)
        }
    }

    override fun onResume() {
        super.onResume()
        if (ENABLE_BASE_ACTIVITY_DEBUG) {
            Log.d(javaClass.name, "onResume...")
        }
    }

    override fun onPause() {
        super.onPause()
        if (ENABLE_BASE_ACTIVITY_DEBUG) {
            Log.d(javaClass.name, "onPause...")
        }
    }

    override fun onStop() {
        super.onStop()
        if (ENABLE_BASE_ACTIVITY_DEBUG) {
            Log.d(javaClass.name, "onStop...")
        }
    }

    override fun onDestroy() {
        if (ENABLE_BASE_ACTIVITY_DEBUG) {
            Log.d(javaClass.name, "onDestroy...")
        }
        ActivityHolder.getInstance().removeActivity(this)
        super.onDestroy()
    }

    companion object {
        /**
         * Global switch for the lifecycle debug logs, shared by every subclass.
         */
        var ENABLE_BASE_ACTIVITY_DEBUG = false
    }
}
