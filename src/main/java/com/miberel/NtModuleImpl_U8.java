/*
 * Implements the platform module on top of the U8 SDK. Login, account switching, payment and exit
 * go through U8User and U8Pay, and role-progress events from Unity become UserExtraData
 * submissions. applicationStartup only reports the current channel to Unity's GameData object,
 * most auth queries return fixed values, and several hooks have empty bodies. SDK calls for login,
 * logout and payment are posted with U8SDK.runOnMainThread. JSON from Unity is parsed on each
 * call, and parse failures are printed and swallowed.
 */
package com.miberel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8User;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class NtModuleImpl_U8 extends NtModuleImpl
{
    protected String mAccessToken = null;

    /**
     * Copies roleId, roleName, roleLevel, roleGoldMoney, zoneName, zoneId and extra from resData
     * into a UserExtraData and submits it. Any missing field throws JSONException before
     * submission, so nothing is sent. "extra" must be a numeric string for Long.parseLong, since
     * its NumberFormatException is not caught here.
     */
    private void DoSetData(JSONObject resData, int data_type)
    {
        Log.w("Unity", "DoSetDataType: " + data_type);
        UserExtraData userExtraData = new UserExtraData();
        userExtraData.setDataType(data_type); //1. 选择服务器、//2. 创建角色完成 、 //3. 进入游戏 、 //4. 等级升级 、 //5.角色退出
        try
        {
            String roleID = resData.getString("roleId");
            String roleName = resData.getString("roleName");
            String roleLevel = resData.getString("roleLevel");
            int coinNum = resData.getInt("roleGoldMoney");
            String serverName = resData.getString("zoneName");
            int serverID = resData.getInt("zoneId");
            String roleCreateTime = resData.getString("extra");

            // An empty role name is replaced with a fixed default name before submission.
            if (roleName.isEmpty())
            {
                roleName = "将军在上玩家";
            }

            userExtraData.setRoleID(roleID);
            userExtraData.setRoleName(roleName);
            userExtraData.setRoleLevel(roleLevel);
            userExtraData.setServerID(serverID);
            userExtraData.setServerName(serverName);
            userExtraData.setMoneyNum(coinNum);
            userExtraData
                    .setRoleCreateTime(Long.parseLong(roleCreateTime));
            // Only level-up reports (type 4) carry the current time as the level-up time.
            if (data_type == 4)
            {
                userExtraData.setRoleLevelUpTime(System.currentTimeMillis());
            }
            U8User.getInstance().submitExtraData(userExtraData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * When the channel supports "exit", the SDK's own exit flow takes over; otherwise a confirm
     * dialog is shown. Confirming finishes the activity and kills the process, and cancelling only
     * dismisses the dialog.
     */
    private void doExit()
    {

        // 渠道存在退出接口 直接调退出
        if (U8User.getInstance().isSupport("exit"))
        {
            U8User.getInstance().exit();
        }
        else
        { // 渠道没有退出接口 做个提示框
            Log.i("Unity", "exit2");
            AlertDialog.Builder build = new AlertDialog.Builder(
                    UnityPlayer.currentActivity);
            build.setTitle("确定退出？");
            build.setPositiveButton("退出", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    UnityPlayer.currentActivity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            build.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            build.show();
        }
    }

    /**
     * Channels with "logout" support log out; channels without it go straight back to login. Both
     * calls are posted to the SDK main thread.
     */
    private void doLogout()
    {
        Log.i("Unity", "begin doLogout");
        if (U8User.getInstance().isSupport("logout"))
        {
            U8SDK.getInstance().runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    U8User.getInstance().logout();
                }
            });
        }
        else
        {
            U8SDK.getInstance().runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    U8User.getInstance().login();
                }
            });
        }
    }

    @Override
    public void applicationStartup(String jsonOption)
    {
        // ChannelCode and ChannelLab both carry the same integer channel id.
        int iCurrChannel = U8SDK.getInstance().getCurrChannel();

        try
        {
            JSONObject json = new JSONObject();
            json.put("ChannelCode", iCurrChannel);
            json.put("ChannelLab", iCurrChannel);
            UnityPlayer.UnitySendMessage("GameData",
                    "OnNtApplicationLoaded", json.toString()); // 通知Unity初始化完成
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void authEnterAppBBS()
    {
    }

    @Override
    public void authEnterPlatform()
    {
    }

    /**
     * @return 返回游戏中用户的昵称
     */
    @Override
    public String authGetNickname()
    {
        return "";
    }

    /**
     * Dispatches on "step", and an unknown step submits nothing. It returns true even when parsing
     * fails, so the caller cannot tell whether anything was submitted.
     */
    @Override
    public boolean authHandleExtraData(String jsonExtraData)
    {
        try
        {
            JSONObject resData = new JSONObject(jsonExtraData);
            String step = resData.getString("step");
            switch (step)
            {
                case "CreateRole":
                    DoSetData(resData, 2);
                    // creating a role is also reported as a level-up
                    DoSetData(resData, 4);
                    break;
                case "SelectServer":
                    DoSetData(resData, 1);
                    break;
                case "LevelUp":
                    DoSetData(resData, 4);
                    break;
                case "EnterGame":
                    DoSetData(resData, 3);
                    break;
                case "ExitGame":
                    DoSetData(resData, 5);
                    break;
                default:
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean authIsGuest()
    {
        return false;
    }

    @Override
    public boolean authIsLogined()
    {
        return true;
    }

    /**
     * Both arguments are ignored, and the SDK login result is not routed to the callback here.
     */
    @Override
    public void authLogin(String options, String callback)
    {
        U8SDK.getInstance().runOnMainThread(new Runnable()
        {

            @Override
            public void run()
            {
                U8User.getInstance().login();
            }
        });

    }

    @Override
    public void authLoginAnonymous(String options, String callback)
    {
    }

    @Override
    public void authLogined(int serverID)
    {
    }

    @Override
    public void authRoleCreated(int serverID)
    {
    }

    /**
     * 切换账号
     */
    @Override
    public void authSwitchAccount(String info, String callback)
    {
        Log.i("Unity", "authSwitchAccount1");
        doLogout();
    }

    public void showToast(String text)
    {
        Toast.makeText(UnityPlayer.currentActivity, text, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Parsing happens inside the posted runnable, so the method returns true before the order is
     * read. Every listed key must be present, and any missing key aborts the purchase with only a
     * log line. Note that serverId and serverName are lowercase keys while the others are
     * capitalized.
     */
    @Override
    public boolean iapBuyProduct(final String jsonOrderInfo,
                                 final String callbackName)
    {
        U8SDK.getInstance().runOnMainThread(new Runnable()
        {

            @Override
            public void run()
            {

                try
                {
                    JSONObject json = new JSONObject(jsonOrderInfo);

                    int amount = json.getInt("Mount");
                    String itemName = json.getString("ItemName");
                    int count = json.getInt("Count");
                    String productId = json.getString("ProductId");
                    String chargePoint = json.getString("ChargePoint");
                    String order = json.getString("Order");
                    String extension = json.getString("Extension");
                    String url = json.getString("Url");

                    String roleId = json.getString("RoleId");
                    int roleLevel = json.getInt("RoleLevel");
                    String roleName = json.getString("RoleName");
                    String serverId = json.getString("serverId");
                    String serverName = json.getString("serverName");
                    String vipLevel = json.getString("VipLevel");

                    PayParams payParams = new PayParams();
                    // The buy number is fixed at 1, and Count is passed as the coin number.
                    payParams.setBuyNum(1);
                    payParams.setCoinNum(count);
                    payParams.setExtension(extension);
                    payParams.setOrderID(order);
                    // The amount is divided with integer division, so 650 gives 6 and 99 gives 0.
                    payParams.setPrice(amount / 100); // 元
                    payParams.setProductId(productId);
                    payParams.setProductName(itemName);
                    // ChargePoint is used as the product description.
                    payParams.setProductDesc(chargePoint);
                    payParams.setRoleId(roleId);
                    payParams.setRoleLevel(roleLevel);
                    payParams.setRoleName(roleName);
                    payParams.setServerId(serverId);
                    payParams.setServerName(serverName);
                    payParams.setVip(vipLevel);
                    payParams.setPayNotifyUrl(url);
                    U8Pay.getInstance().pay(payParams);
                }
                catch (JSONException ex)
                {
                    Log.i("Unity", "call pay Error:" + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        });

        return true;
    }

    @Override
    public boolean iapCanMakePayments()
    {
        return true;
    }

    @Override
    public void iapFinishOrder(String jsonOrderInfo)
    {
    }

    @Override
    public void onRefreshToken()
    {
        super.onRefreshToken();
        // After the superclass handling, login runs again with empty arguments, which authLogin
        // ignores anyway.
        authLogin("", "");
    }

    @Override
    public void reinitialize()
    {
    }

    @Override
    public void showExit()
    {
        doExit();
    }
}
