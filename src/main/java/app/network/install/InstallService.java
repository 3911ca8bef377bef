package app.network.install;

import f.z.d_2;

import k.a0.o;
import k.a0.p;

import life.inaction.sdk.api.install.InstallRequest;
import life.inaction.sdk.api.install.InstallResponse;
import life.inaction.sdk.api.install.UpdateInstallRequest;

/**
 * Both methods share one path, and the verb annotation alone separates updating an install from
 * creating one.
 */
public interface InstallService {

    @p("install")
    Object updateInstall(@k.a0.a UpdateInstallRequest data, d_2<? super InstallResponse> continuation);

    @o("install")
    Object createInstall(@k.a0.a InstallRequest data, d_2<? super InstallResponse> continuation);
}
