/*
 * Retrofit suspend interface for the install path, used through ApiClient.installService(): PUT
 * sends an UpdateInstallRequest and POST sends an InstallRequest, both returning InstallResponse.
 */
package app.network.install;

import kotlin.coroutines.Continuation;

import retrofit2.http.POST;
import retrofit2.http.PUT;

import life.inaction.sdk.api.install.InstallRequest;
import life.inaction.sdk.api.install.InstallResponse;
import life.inaction.sdk.api.install.UpdateInstallRequest;

public interface InstallService {

    @PUT("install")
    Object updateInstall(@retrofit2.http.Body UpdateInstallRequest data, Continuation<? super InstallResponse> continuation);

    @POST("install")
    Object createInstall(@retrofit2.http.Body InstallRequest data, Continuation<? super InstallResponse> continuation);
}
