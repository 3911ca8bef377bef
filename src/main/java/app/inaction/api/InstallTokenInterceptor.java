/*
 * Adds the saved install token as the I-Token header on each request; when no token is stored the
 * request is not sent and the call fails with an IOException.
 */
package app.inaction.api;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public final class InstallTokenInterceptor implements Interceptor {
    public final ApiClient apiClient;

    public InstallTokenInterceptor(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        String token = this.apiClient.networkConfig.preferences.getInstallToken();

        if (token == null) {
            // OkHttp fails the call with this IOException and goes on.
            throw new IOException("No install token");
        }

        // newBuilder copies the incoming request, so only this header is added.
        Request.Builder requestBuilder = chain.request().newBuilder();
        requestBuilder.addHeader("I-Token", token);
        Request request = requestBuilder.build();

        return chain.proceed(request);
    }
}
