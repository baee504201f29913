/*
 * Android application class that fixes its set of policies when constructed and sets up shared
 * singletons when the process starts. Policies reaches this object through a context's application
 * context, so the list built here is all that policy lookups can ever return.
 */
package com.lge.octopus.module;

import LocalPolicy.OctopusConnectionPolicy;
import LocalPolicy.OctopusDevicePolicy;

import android.app.Application;

import com.lge.octopus.connectionModule.BleCentral;
import com.lge.octopus.connectionModule.NsdFactoryClient;
import com.lge.octopus.connectionModule.WifiClientM;
import com.lge.octopus.policy.IPolicy;
import com.lge.octopus.utils.CommonUtils;
import com.lge.octopus.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class OctopusApplication extends Application {
  private final Collection<IPolicy> mPolicies;

  public OctopusApplication() {
    Collection<IPolicy> policies = new ArrayList<>();
    policies.add(new OctopusConnectionPolicy());
    policies.add(new OctopusDevicePolicy());
    // The view is read-only, so callers of getPolicies cannot change it, and it keeps insertion
    // order, so getAnyPolicy returns the connection policy before the device policy whenever both
    // match.
    mPolicies = Collections.unmodifiableCollection(policies);
    }

  public Collection<IPolicy> getPolicies() {
    return mPolicies;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    PreferenceUtils.getInstance().create(this);
    CommonUtils.getInstance().create(this);
    // Each module gets the application context; BlePeripheral and WifiServer are not created here,
    // though Factory can also return them.
    BleCentral.getInstance().create(this);
    WifiClientM.getInstance().create(this);
    NsdFactoryClient.getInstance().create(this);
  }
}
