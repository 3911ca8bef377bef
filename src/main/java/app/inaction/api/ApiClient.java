/*
 * Builds the Retrofit services for the API. Each service gets its own OkHttpClient with one header
 * interceptor that reads tokens through networkConfig.preferences: feedback requests need the
 * install token, while install requests carry the app token plus the install token when one is
 * saved. Each call builds a new client and a new Retrofit instance.
 */
package app.inaction.api;

import app.network.feedback.FeedbackService;
import app.network.install.InstallService;
import app.config.NetworkConfig;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClient {

    public final NetworkConfig networkConfig;

    public ApiClient(NetworkConfig mNetworkConfig) {
        Intrinsics.checkNotNullParameter(mNetworkConfig, "mNetworkConfig");
        this.networkConfig = mNetworkConfig;
    }

    public final FeedbackService feedbackService() {
        Interceptor authorizationHeaderInterceptor = new InstallTokenInterceptor(this);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(authorizationHeaderInterceptor);
        final OkHttpClient feedbackClient = clientBuilder.build();

        FeedbackService service = this.getRetrofit(feedbackClient).create(FeedbackService.class);
        Intrinsics.checkNotNullExpressionValue(service, "getRetrofit(getFeedbackC\u2026dbackService::class.java)");
        return service;
    }

    public final InstallService installService() {
        Interceptor authorizationHeaderInterceptor = new AppTokenInterceptor(this);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(authorizationHeaderInterceptor);
        final OkHttpClient installClient = clientBuilder.build();

        InstallService service = this.getRetrofit(installClient).create(InstallService.class);
        Intrinsics.checkNotNullExpressionValue(service, "getRetrofit(getInstallCl\u2026stallService::class.java)");
        return service;
    }

    public final Retrofit getRetrofit(OkHttpClient client) {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // The base URL can be overridden by the inaction.api.url system property; Retrofit needs
        // it to end in a slash for relative paths such as feedback/{id}.
        retrofitBuilder.baseUrl(System.getProperty("inaction.api.url", "https://service.example/api/"));
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofitBuilder.client(client);
        Retrofit retrofit = retrofitBuilder.build();
        Intrinsics.checkNotNullExpressionValue(retrofit, "Retrofit.Builder()\n     \u2026ent)\n            .build()");
        return retrofit;
    }
}
