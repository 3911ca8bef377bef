/*
 * Sends one feedback message through the view model's use case and reports the outcome through the
 * view model's LiveData fields. On success the input field is cleared. A connection failure checks
 * the device's networks for internet capability to choose between a failure event and a
 * no-internet event. Every other exception posts the failure event. In every case sendingState is
 * reset afterwards.
 */
package app.feedback.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import app.feedback.ui.FeedbackViewModel.FeedbackEvent
import java.net.ConnectException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal class SendFeedbackJob(private val viewModel: FeedbackViewModel, private val message: String) {
    suspend operator fun invoke() {
        try {
            viewModel.sendFeedbackUseCase.send(message)
            // postValue is used because this may run off the main thread, and the input is cleared
            // only if send returned without throwing.
            viewModel.messageInput.postValue("")
        } catch (e: ConnectException) {
            // Tell a missing internet connection apart from an unreachable server
            val connectivityManager = viewModel.networkUtil.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 only the active network is checked, while older releases scan all
                // networks. A null manager or null capabilities counts as no internet.
                val network = connectivityManager?.activeNetwork
                val networkCapabilities = connectivityManager?.getNetworkCapabilities(network)
                networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
            } else connectivityManager?.allNetworks?.any { network ->
                connectivityManager.getNetworkCapabilities(network)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            } ?: false
            // A network with internet capability means the server itself was unreachable, so the
            // generic failure event is shown.
            if (result) {
                viewModel.eventSource.postValue(FeedbackViewModel.createFailureEvent(viewModel))
            } else {
                viewModel.eventSource.postValue(FeedbackEvent.NoInternetEvent.INSTANCE)
            }
        } catch (e: HttpException) {
            // Client and server errors currently report the same failure event
            val statusGroup = e.code() / 100
            // Integer division groups the status code, for example 404 gives 4 and 503 gives 5.
            if (statusGroup != 4 && statusGroup != 5) {
                viewModel.eventSource.postValue(FeedbackViewModel.createFailureEvent(viewModel))
            } else {
                viewModel.eventSource.postValue(FeedbackViewModel.createFailureEvent(viewModel))
            }
        } catch (e: Exception) {
            viewModel.eventSource.postValue(FeedbackViewModel.createFailureEvent(viewModel))
        } finally {
            // Setting value must happen on the main thread, hence the switch. Being in finally, it
            // runs after success and after every caught failure.
            withContext(Dispatchers.Main) {
                viewModel.sendingState.value = false
            }
        }
    }
}
