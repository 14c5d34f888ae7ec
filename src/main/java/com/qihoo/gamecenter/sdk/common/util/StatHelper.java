/*
 * Tests bit 0x800 of the function code: 0x801 gives true, and 0x401 gives false.
 */
package com.qihoo.gamecenter.sdk.common.util;

/**
 * stat 上报标识
 */
public class StatHelper {

    /**
     * 支持模块（0x800）的功能自带上报标识，返回 true；社交等模块的上报要用登录用户的身份，这里补不上，返回 false
     */
    public static boolean initStatFlag(int functionCode) {
        return (functionCode & 0x800) != 0;
    }
}
