/*
 * Shows one image as a flat toolbar button that fills its composite, optionally on a white
 * background. Callers attach listeners and tooltips through getToolItem and change colours through
 * getToolBar.
 */
package com.raltarex.sentinel.sdk.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class HoverButton extends Composite 
{
	private ToolItem m_toolItem;
	private ToolBar toolbar;
	
	public HoverButton(Composite parent, Image image)
	{
		this(parent, image, false);
	}
	
	public HoverButton(Composite parent, Image image, boolean bMakeBackgroundWhite)
	{
		super(parent, SWT.NONE);
		this.setLayout(new FillLayout());
		toolbar = new ToolBar(this, SWT.HORIZONTAL | SWT.FLAT );
		if(bMakeBackgroundWhite)
		{
			toolbar.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
		// The item gets no text, so only the image is shown.
		m_toolItem = new ToolItem(toolbar, SWT.FLAT);	
		m_toolItem.setImage(image);			
	}
	
	public ToolItem getToolItem()
	{
		return m_toolItem;
	}
	
	public ToolBar getToolBar()
	{
		return toolbar;
	}
}
