package com.raltarex.sentinel.sdk;

/**
 * The nature that marks Collector content projects.
 */
public class SentinelCollectorProjectNature extends SentinelSDKProjectNature {
}
