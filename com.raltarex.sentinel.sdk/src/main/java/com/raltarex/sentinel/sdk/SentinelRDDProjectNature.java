package com.raltarex.sentinel.sdk;

/**
 * The nature that marks RDD content projects.
 */
public class SentinelRDDProjectNature extends SentinelSDKProjectNature {
}
