package com.lge.octopus.policy;

/***
 * Objects that implements IPolicy are contracts between modules.
 */

public interface IPolicy {}
