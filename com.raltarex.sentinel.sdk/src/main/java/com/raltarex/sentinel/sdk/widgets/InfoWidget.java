/*
 * Displays an info icon button. Its tooltip shows an info text, and a click opens an information
 * dialog with a title and either that text or a longer verbose text once one is set. On platforms
 * other than Linux and Mac, with formatting on, the tooltip is pre-wrapped into lines measured
 * with the widget's font. The constructors that take a neighbouring control attach the widget 3
 * pixels to the right of that control through FormData, which takes effect only under a FormLayout
 * parent.
 */
package com.raltarex.sentinel.sdk.widgets;

import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.model.PluginImages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolItem;

public class InfoWidget extends Composite
{
	private HoverButton m_btnInfo;
	private String m_title;
	private String m_info;
	private String m_verboseInfo;
	private boolean m_format;

	public InfoWidget(Composite parent, String sTitle, String sInfo)
	{
		this(parent, sTitle, sInfo, true);
	}

	/**
	 * This constructor always formats the tooltip.
	 */
	public InfoWidget(Composite parent, Control nextToControl, String sTitle, String sInfo)
	{
		this(parent, sTitle, sInfo, true);
		FormData data = new FormData();
		data.left = new FormAttachment(nextToControl, 3);
		this.setLayoutData(data);
	}

	public InfoWidget(Composite parent, Control nextToControl,
			FormAttachment Top, String sTitle, String sInfo)
	{
		this(parent, sTitle, sInfo, true);
		FormData data = new FormData();
		data.left = new FormAttachment(nextToControl, 3);
		// The given attachment sets the vertical position, while the horizontal one still follows
		// the neighbour.
		data.top = Top;
		this.setLayoutData(data);
	}

	public InfoWidget(Composite parent, String sTitle, String sInfo, boolean bFormat)
	{
		super(parent, SWT.NONE);
		this.setLayout(new FillLayout());

		m_info = sInfo;
		m_title = sTitle;
		m_format = bFormat; // Format = true wraps the tooltip lines at width 250.
		m_verboseInfo = null;

		m_btnInfo = new HoverButton(this, PluginImages.getInfoImage());

		// On Linux and Mac, and for unformatted widgets, the tooltip gets the text unchanged.
		if(SDKUtil.isLinux() || SDKUtil.isMac() || !m_format)
		{
			m_btnInfo.getToolItem().setToolTipText(m_info);
		}
		else
		{
			m_btnInfo.getToolItem().setToolTipText(formatToolTipText(m_info));
		}
		m_btnInfo.getToolItem().addSelectionListener(
				new SelectionAdapter()
				{
					@Override
					public void widgetSelected(SelectionEvent event)
					{
						// Once set, the verbose text replaces the short text in the dialog but not
						// in the tooltip.
						if (m_verboseInfo == null) {
							MessageDialog.openInformation(getShell(),
								m_title, m_info);
						} else {
							MessageDialog.openInformation(getShell(),
								m_title, m_verboseInfo);
						}
					}
				});

		this.layout();
	}

	public void setVerboseInfo(String verboseInfo) {
		m_verboseInfo = verboseInfo;
	}
	
	private String formatToolTipText(String sWarning)
	{
		List<String> lines = new ArrayList<String>();
		// The GC measures text in this widget's font and is disposed right after measuring to free
		// its handle.
		GC gc = new GC(this);
		lines = SDKUtil.calcWrapLines(gc, lines, sWarning, 250);
		gc.dispose();

		String sReturn = new String();
		// Each line ends with a newline, including the last, e.g. lines "a" and "b" give "a\nb\n".
		for( int i = 0; i < lines.size(); i++ )
		{
			sReturn += lines.get(i) + "\n";
		}
		return sReturn;
	}

	public ToolItem getToolItem()
	{
		return m_btnInfo.getToolItem();
	}

	public void setBackground(Color color)
	{
		super.setBackground(color);
		// The toolbar is coloured too, since otherwise it keeps its own background over the
		// composite.
		m_btnInfo.getToolBar().setBackground(color);
	}

	/**
	 * Sets the dialog title and the tooltip text of the info button.
	 * 
	 * @param sTitle title of the information dialog
	 * @param sInfo text shown as tooltip and in the dialog
	 */
	public void setInfo(String sTitle, String sInfo)
	{
		m_title = sTitle;
		m_info = sInfo;
		
		// Applies the same platform and format rule as the constructor, so updated text is wrapped
		// the same way.
		if(SDKUtil.isLinux() || SDKUtil.isMac() || !m_format)
			m_btnInfo.getToolItem().setToolTipText(m_info);
		else
			m_btnInfo.getToolItem().setToolTipText(formatToolTipText(m_info));
	}
}
