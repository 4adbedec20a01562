package com.raltarex.sentinel.sdk;

/**
 * The nature that marks Action content projects.
 */
public class SentinelActionProjectNature extends SentinelSDKProjectNature {
}
