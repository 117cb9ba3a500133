package com.miberel;

/**
 * One channel module behind NtModule: NtModule forwards each Unity call to the module it built at
 * startup.
 */
public abstract class NtModuleImpl
{
    public abstract void applicationStartup(String jsonOption);

    public abstract void authEnterAppBBS();

    public abstract void authEnterPlatform();

    public abstract String authGetNickname();

    public abstract boolean authHandleExtraData(String jsonExtraData);

    public abstract boolean authIsGuest();

    public abstract boolean authIsLogined();

    public abstract void authLogin(String options, String callback);

    public abstract void authLoginAnonymous(String options, String callback);

    public abstract void authLogined(int serverID);

    public abstract void authRoleCreated(int serverID);

    public abstract void authSwitchAccount(String info, String callback);

    public abstract boolean iapBuyProduct(String jsonOrderInfo, String callbackName);

    public abstract boolean iapCanMakePayments();

    public abstract void iapFinishOrder(String jsonOrderInfo);

    /**
     * The base has nothing to refresh; a module that holds a token refreshes it here.
     */
    public void onRefreshToken()
    {
    }

    public abstract void reinitialize();

    public abstract void showExit();
}
