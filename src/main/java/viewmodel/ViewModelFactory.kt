/*
 * A ViewModelProvider.Factory that builds the model from the initializer registered for the
 * requested class.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(vararg initializers: ViewModelInitializer<*>) : ViewModelProvider.Factory {
    val initializers: Array<out ViewModelInitializer<*>> = initializers

    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {
        var viewModel: ViewModel? = null
        // Every initializer is checked. If more than one matches, each of them runs and the last
        // result is kept.
        initializers.forEach { initializer ->
            if (initializer.viewModelClass == modelClass) {
                viewModel = initializer.initializer.invoke(extras) as? ViewModel
            }
        }

        // If nothing matched, or the match did not produce a ViewModel, an
        // IllegalArgumentException naming the class is thrown.
        @Suppress("UNCHECKED_CAST")
        return viewModel as? T
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
