package app.inaction.api;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Feedback requests depend on this header, and without a stored token no request is sent.
 */
public final class InstallTokenInterceptor implements Interceptor {
    public final ApiClient apiClient;

    public InstallTokenInterceptor(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        String token = this.apiClient.networkConfig.preferences.getInstallToken();

        if (token == null) {
            // sneakyThrow raises the IOException itself, so this throw statement is never reached
            // and only satisfies the compiler. OkHttp fails the call with it and goes on.
            throw sneakyThrow(new IOException("No install token"));
        }

        Request.Builder requestBuilder = chain.request().newBuilder();
        requestBuilder.addHeader("I-Token", token);
        Request request = requestBuilder.build();

        return chain.proceed(request);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
