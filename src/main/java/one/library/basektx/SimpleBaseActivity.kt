/*
 * Activity base with the view model type fixed to Nothing.
 */
package one.library.basektx

abstract class SimpleBaseActivity : BaseActivity<Nothing>()
