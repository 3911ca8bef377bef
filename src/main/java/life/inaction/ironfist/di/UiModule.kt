/*
 * Declares MainViewModel, built from four Koin-resolved dependencies plus a StatusListener the
 * caller must pass as a parameter.
 */
package life.inaction.ironfist.di

import life.inaction.ironfist.listener.StatusListener
import life.inaction.ironfist.ui.main.MainViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val uiModule = module {
    viewModel { (statusListener: StatusListener) ->
        MainViewModel(
            get(),
            get(),
            get(),
            get(),
            statusListener
        )
    }
}
