/*
 * Refreshes feedback through the view model's use case and only prints any exception. Afterwards
 * it always sets hasLoaded back to false on the main thread.
 */
package app.feedback.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TryToRefreshJob(private val viewModel: FeedbackViewModel) {
    suspend operator fun invoke() {
        try {
            viewModel.refreshFeedbackUseCase.refresh()
        } catch (exc: Exception) {
            exc.printStackTrace()
        } finally {
            withContext(Dispatchers.Main) { viewModel.hasLoaded = false }
        }
    }
}
