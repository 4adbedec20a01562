package com.raltarex.sentinel.sdk;

/**
 * The nature that marks Report content projects.
 */
public class SentinelReportProjectNature extends SentinelSDKProjectNature {
}
