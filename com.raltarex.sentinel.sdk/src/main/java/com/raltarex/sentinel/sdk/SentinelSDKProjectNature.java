package com.raltarex.sentinel.sdk;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The nature every Sentinel content project carries. It marks the project only: configuring it
 * adds no builder. The natures of the SDK project and of each content type extend it.
 */
public class SentinelSDKProjectNature implements IProjectNature {

	private IProject project;

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		// Eclipse calls setProject when it creates the nature. getProject returns null until then.
		this.project = project;
	}
}
