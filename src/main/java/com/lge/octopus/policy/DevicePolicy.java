package com.lge.octopus.policy;

import android.content.Context;

/**
 * Policy contract giving a device name filter and a log tag.
 */
public interface DevicePolicy extends IPolicy {
  String getFilterDeviceName(Context context);
  String getFriendLogTag();
}
