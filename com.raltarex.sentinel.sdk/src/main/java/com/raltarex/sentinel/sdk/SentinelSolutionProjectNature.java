package com.raltarex.sentinel.sdk;

/**
 * The nature that marks Solution pack content projects.
 */
public class SentinelSolutionProjectNature extends SentinelSDKProjectNature {
}
