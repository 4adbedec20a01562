/*
 * Contract for SDK wizard pages: build arguments, finish-time check, preferred size.
 */
package com.raltarex.sentinel.sdk.wizards;

import org.eclipse.swt.graphics.Point;

public abstract interface ISentinelSDKPage
{
	public abstract String getArguments();
	public abstract boolean onPerformFinish();
	public abstract Point getPreferredSize();
}
