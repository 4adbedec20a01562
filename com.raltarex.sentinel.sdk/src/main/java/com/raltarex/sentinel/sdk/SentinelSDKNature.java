package com.raltarex.sentinel.sdk;

/**
 * The nature that marks the Sentinel SDK project itself.
 */
public class SentinelSDKNature extends SentinelSDKProjectNature {
}
