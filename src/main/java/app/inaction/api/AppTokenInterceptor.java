/*
 * Adds the stored app token as the A-Token header on each request, with an empty value if none is
 * saved, and the install token as I-Token only when one exists.
 */
package app.inaction.api;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public final class AppTokenInterceptor implements Interceptor {

    public final ApiClient apiClient;

    public AppTokenInterceptor(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        String appToken = this.apiClient.networkConfig.preferences.sharedPreferences.getString("app token","");
        requestBuilder.addHeader("A-Token", appToken == null?"":appToken);

        // A missing install token just leaves the header off and the request still proceeds,
        // unlike in InstallTokenInterceptor.
        String installToken = this.apiClient.networkConfig.preferences.getInstallToken();
        if (installToken != null) {
            requestBuilder.addHeader("I-Token", installToken);
        }
        Request request = requestBuilder.build();

        return chain.proceed(request);
    }
}
