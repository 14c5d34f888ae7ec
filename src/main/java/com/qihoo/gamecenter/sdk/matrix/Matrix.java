/*
 * Static entry point for the game. initInApplication turns on the SDK state, and setActivity
 * records the game Activity and the default orientation. The resume and pause hooks open and close
 * the contact database around the game's time in the foreground. All calls go to one
 * SocialDispatcher created with the class: invokeActivity hands a callback to a page by registered
 * id, and execute runs a data task directly.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.state.SdkState;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.social.plugin.SocialDispatcher;
import com.qihoo.gamecenter.sdk.social.plugin.util.CloseUtils;

/**
 * SDK 对游戏的入口
 */
public class Matrix {
    /**
     * One dispatcher for the process, also given to ContainerActivity through getDispatcher.
     */
    private static final Dispatcher dispatcher = new SocialDispatcher();
    private static Activity gameActivity;
    /**
     * Read by ContainerActivity when the intent has no screen_orientation; false until setActivity
     * is called.
     */
    private static boolean landscape;

    /** 在 Application.onCreate 里调用，之后 SDK 才可用 */
    public static void initInApplication(Application application) {
        SdkState.setInitialized();
    }

    /**
     * 游戏的主 Activity；landscape 为 SDK 页面未指定方向时的默认方向。
     * cb 接收 SDK 主动发给游戏的通知，本 SDK 的模块没有这类通知，不保存。
     */
    public static void setActivity(Activity activity, CPCallBackMgr.MatrixCallBack cb, boolean isLandscape) {
        gameActivity = activity;
        landscape = isLandscape;
    }

    public static Activity getActivity() {
        return gameActivity;
    }

    public static boolean isLandscape() {
        return landscape;
    }

    public static Dispatcher getDispatcher() {
        return dispatcher;
    }

    /** 打开 SDK 页面（容器 Activity），页面通过 callback_id 把结果交给 cb */
    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback cb) {
        // The callback is registered before the start, so its id is already in the intent the page
        // receives; a null cb still gets an id.
        intent.putExtra("callback_id", CallbackRegistry.register(cb));
        context.startActivity(intent);
    }

    /** 执行数据任务，功能码在 intent 的 function_code 里 */
    public static void execute(Context context, Intent intent, IDispatcherCallback cb) {
        dispatcher.execute(context, intent.getIntExtra("function_code", 0), intent, cb);
    }

    /** 游戏在前台时联系人库保持打开，并刷新好友列表浮窗 */
    public static void onResume(Activity activity) {
        CloseUtils.openContactDb(activity);
        CloseUtils.updateFriendListWindow(activity.getWindow());
    }

    public static void onPause(Activity activity) {
        CloseUtils.closeContactDb(activity);
    }
}
