/*
 * Routes SDK function codes either to pages opened in the launcher host or to data tasks that
 * answer through a callback. Codes with bit 0x100 set go to the login dispatcher, and codes with
 * bit 0x400 set go to the pay dispatcher when it exists; all other codes are matched in a switch.
 * startOutSDK keeps static state shared by every instance: the last code, the last page_url, the
 * last activity and the last orientation. It uses that state to close a new host when the same
 * page is still showing in the same orientation. execute wraps the caller's callback so each
 * task's elapsed time is logged before the result is forwarded.
 */
package com.qihoo.gamecenter.sdk.social.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.CacheStore;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.ErrorTemplates;
import com.qihoo.gamecenter.sdk.common.GameFlags;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LauncherHost;
import com.qihoo.gamecenter.sdk.common.Tasks;
import com.qihoo.gamecenter.sdk.common.env.EnvChecker;
import com.qihoo.gamecenter.sdk.common.keys.CacheKeys;
import com.qihoo.gamecenter.sdk.common.state.SdkState;
import com.qihoo.gamecenter.sdk.common.util.StatHelper;
import com.qihoo.gamecenter.sdk.login.plugin.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.pages.LoginPage;
import com.qihoo.gamecenter.sdk.login.plugin.session.LoginSession;
import com.qihoo.gamecenter.sdk.pay.modules.PayHistoryPage;
import com.qihoo.gamecenter.sdk.social.plugin.modules.PersonZonePage;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendInfoTask;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.InviteFriendPage;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.weibo.WeiboAuthorizePage;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.manage.FriendManagePage;
import com.qihoo.gamecenter.sdk.social.plugin.pay.PayDispatcherProvider;
import com.qihoo.gamecenter.sdk.social.plugin.tasks.BindPhoneTask;
import com.qihoo.gamecenter.sdk.social.plugin.tasks.FriendListTask;
import com.qihoo.gamecenter.sdk.social.plugin.tasks.InviteFromMessageTask;
import com.qihoo.gamecenter.sdk.social.plugin.tasks.InviteFromQqTask;
import com.qihoo.gamecenter.sdk.social.plugin.tasks.InviteFromWeixinTask;
import com.qihoo.gamecenter.sdk.social.plugin.tasks.PhoneCodeTask;
import com.qihoo.gamecenter.sdk.social.plugin.tasks.PhoneStatusTask;
import com.qihoo.gamecenter.sdk.social.plugin.tasks.UnreadMessageCountTask;
import com.qihoo.gamecenter.sdk.social.plugin.tasks.UserInfoTask;
import com.qihoo.gamecenter.sdk.social.plugin.tasks.VipCenterTask;
import com.qihoo.gamecenter.sdk.social.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.social.plugin.util.PluginConfig;
import com.qihoo.gamecenter.sdk.support.center.CheckNewCompetitionMsgTask;
import com.qihoo.gamecenter.sdk.support.center.Function2059Page;
import com.qihoo.gamecenter.sdk.support.center.Function2068Page;
import com.qihoo.gamecenter.sdk.support.center.SystemMessagePage;
import com.qihoo.gamecenter.sdk.support.center.WebPage;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinPage;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.WaitingFightListPage;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPluginPage;
import com.qihoo.gamecenter.sdk.support.gift.GiftCenterPage;
import com.qihoo.gamecenter.sdk.support.goldstore.confirmaddress.ConfirmAddressPage;
import com.qihoo.gamecenter.sdk.support.goldstore.earngold.EarnGoldPage;
import com.qihoo.gamecenter.sdk.support.goldstore.exchangebox.ExchangeBoxPage;
import com.qihoo.gamecenter.sdk.support.goldstore.exchangelog.ExchangeLogPage;
import com.qihoo.gamecenter.sdk.support.goldstore.giftdetail.GiftDetailPage;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.GoldStoreHomePage;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareToPage;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinShareTask;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboSharePage;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboShareTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.urls.GameZoneUrl;
import com.qihoo.gamecenter.sdk.suspend.cardpackge.CardPackagePage;
import com.qihoo.gamecenter.sdk.suspend.floatguid.FloatGuidePage;
import com.qihoo.gamecenter.sdk.suspend.personal.PersonalCenterPage;
import com.qihoo.gamecenter.sdk.suspend.setting.SettingPage;

import java.lang.ref.WeakReference;

/**
 * @description 社交模块
 */
public class SocialDispatcher implements Dispatcher {
    /**
     * Holds the page_url of the most recent 2049 page that passed the duplicate check; it is
     * compared case-insensitively against the next 2049 request.
     */
    private static String lastPageUrl = "";
    /**
     * Held weakly, so a closed page's activity can still be garbage collected; get() then returns
     * null and the duplicate check lets the next page through.
     */
    private static WeakReference<Activity> lastActivity = new WeakReference<Activity>(null);
    /**
     * Landscape is used until the first page records its real orientation.
     */
    private static int lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
    /**
     * Written both by the duplicate check and by pay routing, so a pay call replaces the
     * remembered page code and the next page open is not treated as a repeat.
     */
    private static int lastFunctionCode = 0;
    /**
     * Always created in the constructor, so every code with bit 0x100 set leaves through login
     * routing before reaching the page or task switches.
     */
    private Dispatcher loginDispatcher = null;
    /**
     * Stays null when PluginConfig.payEnabled is false; codes with bit 0x400 then skip pay routing
     * and fall through to the switches.
     */
    private Dispatcher payDispatcher = null;
    
    public SocialDispatcher() {
        loginDispatcher = new LoginDispatcher();
        if (PluginConfig.payEnabled) {
            payDispatcher = PayDispatcherProvider.get();
        }
    }

    /**
     * Opens a page for functionCode in the launcher host, which is cast to both Context and
     * Activity. Routing order matters: environment check, code 0, login bit, pay bit, duplicate
     * check, and then the page switch.
     */
    @Override
    public void startOutSDK(LauncherHost launcherActivity, int functionCode, Intent args) {
        Logger.log("DispatcherSocial", "startOutSDK() called, functionCode is ", functionCode);
        Logger.log("DispatcherSocial", "startOutSDK() called, param is ", args.getExtras());
        Context context = (Context) launcherActivity;
        // When the environment check fails, the host is closed without opening anything.
        if (!EnvChecker.isAvailable(context)) {//有monitor=1的错误码
            ((Activity) launcherActivity).finish();
            return;
        }
        // Code 0 closes the host only when it is an Activity; any other host carries on with code
        // 0, which the page switch does not recognize.
        if (functionCode == 0) {
            Logger.log("DispatcherSocial", "unknown function code finish!");
            if (launcherActivity != null && launcherActivity instanceof Activity) {
                ((Activity) launcherActivity).finish();
                return;
            }
        }

        // 初始化stat上报标识
        if (args == null || !args.getBooleanExtra("is_in_sdk_call", false)) {
            // The stat flag is set only for outside calls; requests marked is_in_sdk_call keep the
            // flag already in place.
            StatHelper.initStatFlag(functionCode);
        }

        // Example: 263 is 0x107, so bit 0x100 is set and the request goes to login; 526 is 0x20E,
        // where that bit is clear, so it continues.
        if (null != loginDispatcher && (functionCode & 0x100) == 0x100) {
            // 第一步判断是否是登录相关接口的调用，如果是则优先走登录模块
            Logger.log("DispatcherSocial", "switch to login dispatcher!");
            // The callback_id extra has to be rewritten before the login dispatcher reads args;
            // otherwise login results bypass the proxy.
            hookLoginCallback(launcherActivity, args, functionCode);
            loginDispatcher.startOutSDK(launcherActivity, functionCode, args);
            return;
        }

        // Login is tested first, so a code with both 0x100 and 0x400 set always goes to login.
        if (null != payDispatcher && (functionCode & 0x400) == 0x400) {
            // 第二步判断是否是支付相关接口的调用，如果是则下面处理一些缓存后，进入支付模块
            // Cached game-module changes are dropped before paying, so they are read fresh
            // afterwards.
            clearSocialCache(context);

            Logger.log("DispatcherSocial", "switch to pay dispatcher!");
            if (null != args) {
                // The pay module receives the current access token in args; a null args is passed
                // on unchanged.
                args.putExtra("access_token", LoginSession.getAccessToken());
            }
            payDispatcher.startOutSDK(launcherActivity, functionCode, args);
            lastFunctionCode = functionCode;
            return;
        }

        synchronized (lastActivity) {
            Activity cachedActivity = lastActivity.get();
            // The host's current orientation is read so that a relaunch after rotation is not
            // treated as a duplicate.
            int orientation = ((Activity) launcherActivity).getResources().getConfiguration().orientation;

            //当前的要判断若为2049，则看当前的loadurl是否一致，不一致则不会托管此实例
            String url = "";
            if (functionCode == 2049) {
                // Only 2049 compares URLs; for every other code, url stays empty and is not used.
                url = args.getStringExtra("page_url");
            }

            // For two 2049 requests in a row, the new host closes only if the URLs match (both
            // empty, or equal ignoring case, so "Page" matches "page"), the cached activity is
            // alive and not finishing, and the orientation is unchanged. A null new URL never
            // matches a non-empty old one.
            if (functionCode == 2049 && lastFunctionCode == 2049) {

                //多次相同的功能，页面打开的情况，记录第一次，后面打开的不帮其管理
                if (((TextUtils.isEmpty(lastPageUrl) && TextUtils.isEmpty(url))
                        || !TextUtils.isEmpty(lastPageUrl) && lastPageUrl.equalsIgnoreCase(url))
                        && null != cachedActivity && !cachedActivity.isFinishing() && lastOrientation == orientation) {
                    // 同一页面仍在显示且方向未变，关闭新打开的页面
                    ((Activity) launcherActivity).finish();
                    Logger.log("DispatcherSocial", "function code: " + functionCode + "  close same activity.");
                    return;
                }
            } else if (lastFunctionCode == functionCode && null != cachedActivity
                    && !cachedActivity.isFinishing() && lastOrientation == orientation) {
                // 同一功能的页面仍在显示且方向未变，关闭新打开的页面
                ((Activity) launcherActivity).finish();
                Logger.log("DispatcherSocial", "function code: " + functionCode + "  close same activity.");
                return;
            }
            // State is recorded even for codes the page switch ignores, such as 2085, so a second
            // request for such a code while the first host is alive gets closed.
            lastFunctionCode = functionCode;
            if (lastFunctionCode == 2049) {
                lastPageUrl = args.getStringExtra("page_url");
            }
            lastActivity = new WeakReference<Activity>((Activity) launcherActivity);
            lastOrientation = orientation;
        }

        // The switch picks the page for the code. 2085 and unrecognized codes leave task null, so
        // the host stays open with nothing run in it.
        Tasks.PageTask task = null;
        switch (functionCode) {
            case 526:
                task = new InviteFriendPage();
                break;
            case 527:
                task = new FriendManagePage();
                break;
            case 2049:
                task = new WebPage();
                break;
            case 2050:
                task = new SystemMessagePage();
                break;
            case 2068:
                task = new Function2068Page();
                break;
            case 2069:
                task = new ShareToPage();
                break;
            case 2071:
                task = new SinaWeiboSharePage();
                break;
            case 2072:
                task = new WaitingFightListPage();
                break;
            case 2073:
                task = new CompetitionBulletinPage();
                break;
            case 2074:
                task = new GiftCenterPage();
                break;
            case 2075:
                task = new GoldStoreHomePage();
                break;
            case 2076:
                task = new ConfirmAddressPage();
                break;
            case 2077:
                task = new ExchangeBoxPage();
                break;
            case 2078:
                task = new ExchangeLogPage();
                break;
            case 2079:
                task = new GiftDetailPage();
                break;
            case 2080:
                task = new EarnGoldPage();
                break;
            case 2081:
                task = new PersonalCenterPage();
                break;
            case 2082:
                task = new FloatGuidePage();
                break;
            case 2085:
                break;
            case 2086:
                task = new CardPackagePage();
                break;
            case 2087:
                task = new SettingPage();
                break;
            case 2088:
                task = new GameUnionPluginPage();
                break;
            case 2090:
                // 联合SDK游戏专区入口
                // For 2090 and 2057, the game-zone URL replaces any page_url the caller passed.
                // The duplicate-page check only records a URL for 2049.
                args.putExtra("page_url", GameZoneUrl.build(context));
                task = new WebPage();
                break;
            case 2091:
                task = new PayHistoryPage();
                break;
            case 263:
                task = new LoginPage();
                break;
            case 529:
                task = new WeiboAuthorizePage();
                break;
            case 531:
                task = new PersonZonePage();
                break;
            case 2057:
                // 有系统消息切换到游戏专区需要更新last update time
                Activity activity = (Activity) launcherActivity;
                // Clearing the new-message flag first stops the system-message prompt from
                // reappearing once the game zone opens.
                SystemMessageManager.getInstance(activity).setHasNew(false);
                // The URL is built from the application context, not the activity, unlike the 2090
                // case, which uses the host context.
                args.putExtra("page_url", GameZoneUrl.build(activity.getApplicationContext()));
                task = new WebPage();
                break;
            case 2059:
                task = new Function2059Page();
                break;
            default:
                Logger.log("DispatcherSocial", "Unrecognizedfunction code: " + functionCode);
                break;
        }
        if (null != task) {
            // The page runs in the same host activity that the duplicate check has just recorded.
            task.run(launcherActivity, args);
        }
    }

    /**
     * Runs a data task for functionCode and reports through callback. Unlike startOutSDK, it never
     * closes anything and has no duplicate check.
     */
    @Override
    public void execute(Context context, int functionCode, Intent args, IDispatcherCallback callback) {
        Logger.log("DispatcherSocial", "execute() called, functionCode is ", functionCode);
        Logger.log("DispatcherSocial", "execute() called, param is ", args.getExtras());
        if (!EnvChecker.isAvailable(context)) {//有monitor=1的错误码
            return;
        }
        // For outside calls, an error is returned only when the stat flag cannot be set and there
        // is no login. The checks run in order: login not yet called, then an empty QT, then an
        // empty access token. If all three pass, errStinfo stays null and the call proceeds.
        if (args == null || !args.getBooleanExtra("is_in_sdk_call", false)) {
        	// 尝试补充stat上报标识，如果不成功直接返回错误信息
        	String errStinfo = null;
        	if (!StatHelper.initStatFlag(functionCode) && !LoginSession.isLoggedIn()) {
        	    if(!SdkState.isLoginCalled()) {
        	        errStinfo = String.format(ErrorTemplates.FORMAT, "尚未调用登录接口");
        	    } else if (TextUtils.isEmpty(LoginSession.getQt())) {
        	        errStinfo = String.format(ErrorTemplates.FORMAT, "SDK无登录状态QT");
        	    } else if (TextUtils.isEmpty(LoginSession.getAccessToken())) {
        	        errStinfo = String.format(ErrorTemplates.FORMAT, "SDK无登录状态access_token");
        	    }
        	}
        	if (!TextUtils.isEmpty(errStinfo)) {
        		if (callback != null) {
        			// The error string goes straight to the caller, without the timing wrapper; a
        			// null callback means the failure is silent.
        			callback.onFinished(errStinfo);
        		}
        		return;
        	}
        }

        if (null != loginDispatcher && (functionCode & 0x100) == 0x100) {
            // 第一步判断是否是登录相关接口的调用，如果是则优先走登录模块
            Logger.log("DispatcherSocial", "switch to login dispatcher execute!");
            // The login module gets a proxy in place of the caller's callback; a null callback
            // stays null.
            loginDispatcher.execute(context, functionCode, args, wrapCallback(context, args, functionCode, callback));
            return;
        }

        if (null != payDispatcher && (functionCode & 0x400) == 0x400) {
            // 第二步判断是否是支付相关接口的调用，如果是则进入支付模块
            Logger.debug("DispatcherSocial", "switch to pay dispatcher execute!");
            // The pay module gets the caller's callback unwrapped and untimed.
            payDispatcher.execute(context, functionCode, args, callback);
            return;
        }

        Tasks.DataTask qTask = null;
        // The start time is taken before the task is chosen, so the logged cost covers
        // construction and execution, measured in milliseconds with currentTimeMillis.
        final long startTime = System.currentTimeMillis();
        // Forwards the task result unchanged after logging the elapsed time; a null caller
        // callback makes the forward a no-op while the log still happens.
        final IDispatcherCallback timedCallback = new IDispatcherCallback() {

            @Override
            public void onFinished(String data) {
                Logger.log("DispatcherSocial", "fc = " + functionCode + " cost = " + (System.currentTimeMillis() - startTime));
                if (callback != null) {
                    callback.onFinished(data);
                }

            }
        };
        switch (functionCode) {
            case 532:
                qTask = new VipCenterTask();
                break;
            case 2052:
                qTask = new CheckNewCompetitionMsgTask(context);
                break;
            case 2070:
                qTask = new WeixinShareTask();
                break;
            case 2084:
                qTask = new UnreadMessageCountTask(context);
                break;
            case 514:
                qTask = new FriendListTask(context);
                break;
            case 515:
                // The friend info task gets the qid extra as is, which may be null, plus an empty
                // second argument.
                String qid = args.getStringExtra("qid");
                Logger.log("DispatcherSocial", "QID=" + qid);
                qTask = new FriendInfoTask(qid, "");
                break;
            case 516:
                qTask = new UserInfoTask(context);
                break;
            case 517:
                // Code 517 serves two jobs: with no phone extra it queries binding status, and
                // with a phone number it binds that number.
                String phoneCode = args.getStringExtra("phone");
                if (TextUtils.isEmpty(phoneCode)) {
                    qTask = new PhoneStatusTask(context);
                } else {
                    qTask = new BindPhoneTask(context);
                }
                break;
            case 518:
                // Code 518 uses the instance returned by getInstance instead of a fresh object,
                // unlike every other case.
                qTask = PhoneCodeTask.getInstance();
                break;
            case 519:
                qTask = new SinaWeiboShareTask(context);
                break;
            case 521:
                qTask = new InviteFromQqTask(context);
                break;
            case 522:
                qTask = new InviteFromWeixinTask(context);
                break;
            case 523:
                qTask = new InviteFromMessageTask(context);
                break;
            default:
                Logger.log("DispatcherSocial", "Unrecognizedexecute function code: " + functionCode);
                break;
        }
        // For unrecognized codes no task runs and the callback is never invoked, so a caller
        // waiting on it gets no answer.
        if (null != qTask) {
            qTask.execute(context, args, timedCallback);
        }
    }

    /**
     * 对回调进行一次代理包装，从而隔绝引用
     * @param context
     * @param args
     * @param fc
     * @param cb
     */
    private IDispatcherCallback wrapCallback(Object context, Intent args, int fc, IDispatcherCallback cb) {
        // Returns null for a null callback and returns an existing CallbackProxy as it is, so
        // repeated wrapping never nests proxies.
        return (cb == null) ? cb : ((cb instanceof CallbackProxy) ? cb : new CallbackProxy(context, args, fc, cb));
    }

    /**
     * 登录模块回调hook,代理封装callbackid相关的callback
     * @param context
     * @param args
     * @param fc
     */
    private void hookLoginCallback(Object context, Intent args, int fc) {
        Logger.log("DispatcherSocial", "hookCallback4LoginModule Entry!");
        // A missing callback_id reads as 0. When the registry has no callback for the id, args
        // keeps its original id and the login module uses it unwrapped.
        final long orgid = args.getLongExtra("callback_id", 0);
        final IDispatcherCallback orgcb = CallbackRegistry.get(orgid);
        if (null != orgcb) {
            // The proxy is registered under a new id, and args is pointed at that id so the login
            // module resolves the proxy.
            long newid = CallbackRegistry.register(wrapCallback(context, args, fc, orgcb));
            args.putExtra("callback_id", newid);
            Logger.log("DispatcherSocial", "orgid = ", orgid, "newid = ", newid);
        }
    }

    /**
     * 从社交模块发起支付前，清空游戏模块的缓存
     */
    private void clearSocialCache(Context context) {
        // A null context makes the method a no-op, so the pay call proceeds without clearing
        // anything.
        if (null == context) {
            return;
        }
        //删除游戏模块，积分变更信息缓存
        try {
            // Putting null clears the points-change entry. This step has its own try, so a failure
            // here still lets the package and purchase steps run.
            CacheStore.put(context, CacheKeys.POINTS_CHANGE, null);
        } catch (Exception e) {}

        //删除游戏模块，游戏内购买包变更缓存
        try {
            // Each cache is cleared only when its flag equals 1. Both checks share one try, so an
            // exception in the package step skips the purchase step as well.
            if (GameFlags.getPackageFlag(context) == 1) {
                CacheStore.put(context, CacheKeys.PACKAGE_CHANGE, null);
            }
            if (GameFlags.getPurchaseFlag(context) == 1) {
                CacheStore.put(context, CacheKeys.PURCHASE_CHANGE, null);
            }
        } catch (Exception e) {}
    }
}
