package app.inaction.api;

import app.network.feedback.FeedbackService;
import app.network.install.InstallService;
import app.config.NetworkConfig;

import f.c0.c.l;

import h.a0;
import h.d0;

import k.u;

/**
 * Each service gets its own client, so only its own interceptor runs: feedback calls fail without
 * an install token, install calls do not.
 */
public final class ApiClient {

    public final NetworkConfig networkConfig;

    public ApiClient(NetworkConfig mNetworkConfig) {
        l.e(mNetworkConfig, "mNetworkConfig");
        this.networkConfig = mNetworkConfig;
    }

    public final FeedbackService feedbackService() {
        // Every call builds a new client and a new instance through getRetrofit, and nothing is
        // cached.
        a0 authorizationHeaderInterceptor = new InstallTokenInterceptor(this);
        d0.b_2 clientBuilder = new d0.b_2();
        clientBuilder.a(authorizationHeaderInterceptor);
        final d0 feedbackClient = clientBuilder.b();

        Object service = this.getRetrofit(feedbackClient).b(FeedbackService.class);
        l.d(service, "getRetrofit(getFeedbackC\u2026dbackService::class.java)");
        return (FeedbackService) service;
    }

    public final InstallService installService() {
        a0 authorizationHeaderInterceptor = new AppTokenInterceptor(this);
        d0.b_2 clientBuilder = new d0.b_2();
        clientBuilder.a(authorizationHeaderInterceptor);
        final d0 installClient = clientBuilder.b();

        Object service = this.getRetrofit(installClient).b(InstallService.class);
        l.d(service, "getRetrofit(getInstallCl\u2026stallService::class.java)");
        return (InstallService) service;
    }

    public final u getRetrofit(d0 client) {
        u.b_2 retrofitBuilder = new u.b_2();
        // Service paths are relative and resolve against this base, which ends with a slash.
        retrofitBuilder.b("https://service.example/api/");
        retrofitBuilder.a(k.z.a.a.f());
        retrofitBuilder.f(client);
        u retrofit = retrofitBuilder.d();
        l.d(retrofit, "Retrofit.Builder()\n     \u2026ent)\n            .build()");
        return retrofit;
    }
}
