/*
 * Fragment base whose view model type is the plain BaseViewModel.
 */
package one.library.basektx

abstract class SimpleBaseFragment : BaseFragment<BaseViewModel>()
