package com.raltarex.sentinel.sdk;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator: it keeps the shared instance that gives the code its bundle, log and
 * preference store.
 */
public class Activator extends AbstractUIPlugin {

	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		// plugin is cleared before super.stop, so getDefault already returns null while the bundle
		// shuts down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance, or null before the bundle starts
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
