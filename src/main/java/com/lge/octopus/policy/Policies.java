/*
 * Finds registered policy objects by type. getPolicies filters the application's policy collection
 * with an assignability check, and getAnyPolicy takes the first match or fails.
 */
package com.lge.octopus.policy;

import android.content.Context;

import com.lge.octopus.module.OctopusApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class Policies {

    public static <P extends IPolicy> P getAnyPolicy(Context context, Class<P> policyClass) {
        Collection<P> policies = getPolicies(context, policyClass);
        // The list is empty both when no registered policy matches and when the context cannot
        // reach an OctopusApplication.
        if (policies.isEmpty()) {
            throw new RuntimeException(policyClass.getName() + " cannot be found. "
                    + "It should be packaged together.");
        }
        // Returns the first match in the application's order, so with two matches the earlier
        // registered one wins.
        return policies.iterator().next();
    }

    public static <P extends IPolicy> Collection<P> getPolicies(Context context,
                                                                Class<P> policyClass) {
        // A null context or a different application class yields an empty list instead of an
        // exception.
        if (null != context
                && context.getApplicationContext() instanceof OctopusApplication) {
            OctopusApplication modularizedApplication =
                    (OctopusApplication) context.getApplicationContext();
            Collection<P> compatiblePolicies = new ArrayList<>();

            for (IPolicy policy : modularizedApplication.getPolicies()) {
                // isAssignableFrom also accepts subclasses and implementers, so asking for IPolicy
                // matches every registered policy.
                if (policyClass.isAssignableFrom(policy.getClass())) {
                    compatiblePolicies.add((P) policy);
                }
            }

            // A new list is built on each call, so changing it leaves the application's policies
            // untouched.
            return compatiblePolicies;
        }

        return Collections.emptyList();
    }

}
