/*
 * Exposes the three Wi-Fi helper singletons as interface constants, so an implementing class can
 * use COMMON, PREF and CONFIG unqualified.
 */
package com.lge.octopus.tentacles.wifi.utils;

import com.lge.octopus.utils.CommonUtils;

public interface Util {
    CommonUtils COMMON = CommonUtils.getInstance();
    PreferenceUtils PREF = PreferenceUtils.getInstance();
    WifiConfigHelper CONFIG = WifiConfigHelper.getInstance();
}
