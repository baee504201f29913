/*
 * Exposes the shared CommonUtils and PreferenceUtils singletons as interface constants for
 * unqualified use by implementing classes.
 */
package com.lge.octopus.utils;

public interface Util {
    CommonUtils COMMON = CommonUtils.getInstance();
    PreferenceUtils PREF = PreferenceUtils.getInstance();
}
