package com.lge.octopus.policy;

import java.util.List;

/**
 * Policy contract that supplies a list of module names.
 */
public interface ConnectionPolicy extends IPolicy {
  List<String> getModules();
}
