package app.inaction.api;

import h.a0;
import h.g0;
import h.i0;

import java.io.IOException;

public final class AppTokenInterceptor implements a0 {

    public final ApiClient apiClient;

    public AppTokenInterceptor(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    @Override
    public final i0 a(a0.a chain) throws IOException {
        g0.a requestBuilder = chain.a().g();
        String appToken = this.apiClient.networkConfig.preferences.sharedPreferences.getString("app token","");
        // A missing app token is sent as an empty header, while the install token below is only
        // added when one is stored.
        requestBuilder.a("A-Token", appToken == null?"":appToken);

        String installToken = this.apiClient.networkConfig.preferences.getInstallToken();
        if (installToken != null) {
            requestBuilder.a("I-Token", installToken);
        }
        g0 request = requestBuilder.b();

        return chain.c(request);
    }
}
