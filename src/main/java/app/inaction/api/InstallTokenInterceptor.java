package app.inaction.api;

import h.a0;
import h.g0;
import h.i0;

import java.io.IOException;

/**
 * Feedback requests depend on this header, and without a stored token no request is sent.
 */
public final class InstallTokenInterceptor implements a0 {
    public final ApiClient apiClient;

    public InstallTokenInterceptor(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    @Override
    public final i0 a(a0.a chain) throws IOException {
        String token = this.apiClient.networkConfig.preferences.getInstallToken();

        if (token == null) {
            // sneakyThrow raises the checked Exception itself, so this throw statement is never
            // reached and only satisfies the compiler.
            throw sneakyThrow(new Exception("No install token"));
        }

        g0.a requestBuilder = chain.a().g();
        requestBuilder.a("I-Token", token);
        g0 request = requestBuilder.b();

        return chain.c(request);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
