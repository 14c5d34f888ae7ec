/*
 * One shared instance with no parameters of its own, so requests send only the intent extras.
 */
package com.qihoo.gamecenter.sdk.social.plugin.tasks;

/**
 * 向游戏中心服务器请求手机验证码，所有调用共用一个实例
 */
public class PhoneCodeTask extends ServerTask {
    private static final PhoneCodeTask instance = new PhoneCodeTask();

    public static PhoneCodeTask getInstance() {
        return instance;
    }
}
