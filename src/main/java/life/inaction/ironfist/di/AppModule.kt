/*
 * Registers the app's Koin singletons, each built from dependencies Koin resolves by type with
 * get().
 */
package life.inaction.ironfist.di

import life.inaction.ironfist.data.IronFistRepository
import life.inaction.ironfist.data.IronFistRepositoryImpl
import life.inaction.ironfist.manager.AppManager
import life.inaction.ironfist.manager.NetworkMonitor
import life.inaction.ironfist.manager.NotificationHelper
import life.inaction.ironfist.manager.QsTileController
import life.inaction.ironfist.manager.ReviewPrompter
import life.inaction.ironfist.util.SearchUtil
import org.koin.dsl.module

val appModule = module {
    single { QsTileController(get()) }
    // Bound to the IronFistRepository interface, so injections must ask for the interface type.
    single<IronFistRepository> { IronFistRepositoryImpl(get()) }
    single { NotificationHelper(get()) }
    // createdAtStart makes Koin build this eagerly when Koin starts, not on first injection.
    single(createdAtStart = true) { AppManager(get(), get()) }
    single(createdAtStart = true) { NetworkMonitor(get()) }
    single { ReviewPrompter(get(), get()) }
    // factory creates a new SearchUtil for every injection.
    factory { SearchUtil() }
}
