/*
 * Application contract that receives a referrer string and starts the referrer lookup at startup.
 */
package check.chat.com.app;

import androidx.annotation.Keep;

import modules.ModuleCreate;

public interface InstallReferrerModule extends ApplicationModule {

    void reportReferrer(String referrer);

    @ModuleCreate
    @Keep
    void onInstallReferrerModuleCreate();
}
