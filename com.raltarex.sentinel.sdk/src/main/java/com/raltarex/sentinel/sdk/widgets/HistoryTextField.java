/*
 * Wraps an editable combo whose drop-down holds recently entered values. The values are kept in
 * the plugin preferences as one newline-separated string under the identifier given to the
 * constructor. Construction optionally adds fixed default entries, then loads the stored history
 * after them, skipping any value equal to a default. A clear-history entry is appended when the
 * list is not empty. saveToHistory writes the current text first, followed by earlier items, and
 * selecting the clear entry asks for confirmation, wipes the stored value and restores the
 * defaults.
 */
package com.raltarex.sentinel.sdk.widgets;

import com.raltarex.sentinel.sdk.Activator;
import com.raltarex.sentinel.sdk.Messages;

import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class HistoryTextField extends Composite implements SelectionListener
{
	private String m_sUniqueIdentifier;
	private Combo m_combo;
	/**
	 * Separator between history values in the stored string.
	 */
	private final String TOKEN = "\n";
	/**
	 * Limits how many list items saveToHistory scans.
	 */
	private final int MAX_SIZE = 6; 
	/**
	 * Text last passed to setText, which saveToHistory keeps as the second value when the list is
	 * empty.
	 */
	private String m_sOriginalText;
	/**
	 * First value of the stored history, i.e. the most recent save, reapplied by useLastUsedText.
	 */
	private String m_lastUsedText = "";
	private String [] m_defaultStrings;
	
	public HistoryTextField(Composite parent, String sUniqueIdentifier)
	{
		super(parent, SWT.NONE);
		
		m_combo = new Combo(this, SWT.NONE);
		m_combo.addSelectionListener(this);

		this.setLayout(new FillLayout());		
				
		m_sUniqueIdentifier = sUniqueIdentifier;
		populateHistoryFromPreferences();	
		validator();
	}
	
	public HistoryTextField(Composite parent, String[] initialStringsToAdd, String sUniqueIdentifier)
	{
		super(parent, SWT.NONE);
		
		m_combo = new Combo(this, SWT.NONE);
		m_combo.addSelectionListener(this);

		this.setLayout(new FillLayout());		
				
		m_sUniqueIdentifier = sUniqueIdentifier;
		// Defaults are copied and added before the history so they head the list and can be
		// restored after clearing.
		m_defaultStrings = new String[initialStringsToAdd.length];	
		
		for (int i=0;i<initialStringsToAdd.length;i++) {
			m_defaultStrings[i] = new String(initialStringsToAdd[i]);
			m_combo.add(m_defaultStrings[i]);
		}
		populateHistoryFromPreferences();	
		validator();
	}
	
	private void validator()
	{
		m_combo.addKeyListener(new KeyListener()
								{
									public void keyPressed(KeyEvent e)
									{
									
									}
								
									public void keyReleased(KeyEvent e)
									{
										String text = m_combo.getText();
										
										if(text != null)
										{
										}								
									}
			
								});
	}
	
	private void populateHistoryFromPreferences()
	{
		m_lastUsedText = "";
		String sList  = Activator.getDefault().getPluginPreferences().getString(m_sUniqueIdentifier);
		if(sList == null || sList.length() == 0)
			return;
		
		// StringTokenizer skips empty tokens, so a trailing separator such as "abc\n" yields the
		// single value "abc".
		StringTokenizer st = new StringTokenizer(sList, TOKEN);
		while(st.hasMoreTokens())
		{
			String sVal = st.nextToken();
			// The first token is the value saved most recently.
			if (m_lastUsedText.isEmpty())
				m_lastUsedText = sVal;
			if(m_defaultStrings != null) {
                boolean duplicate = false;
                for(String str : m_defaultStrings){
                    if(sVal.equals(str)){
                        duplicate = true;
                    }
                }
                if(!duplicate) {
                    m_combo.add(sVal);
                }
			} else {
			    m_combo.add(sVal);
			}
		}
		// The clear entry goes last and is added only when there is at least one item to clear.
		if (m_combo.getItemCount() > 0)
			m_combo.add(Messages.HistoryTextField_ClearHistory);
	}
	
	public void saveToHistory()
	{		
		int iCount = m_combo.getItemCount();
		String sNewHistory = m_combo.getText();
		if(sNewHistory == null || sNewHistory.length() == 0)
			return;
		
		// With no list items, the stored string is the text plus the original text when that
		// differs. For example, text "b" with original "a" gives "b\na"; otherwise it is "b\n".
		if (iCount == 0)
		{
			if(m_sOriginalText != null && sNewHistory.equals(m_sOriginalText) == false)
				sNewHistory += TOKEN + m_sOriginalText;
			else
				sNewHistory += TOKEN;
		}
		else
		{
			// Scans at most the first five items, skipping the current text and the clear entry.
			// For example, items [a, b, c, clear] with text "b" store "b\na\nc".
			for(int i = 0; i < iCount && i !=MAX_SIZE - 1; i++)
			{
				if(m_combo.getItem(i).equals(m_combo.getText()) == true || m_combo.getItem(i).equals(Messages.HistoryTextField_ClearHistory) == true)
					continue;
				
				sNewHistory += TOKEN + m_combo.getItem(i);
			}
		}
		Activator.getDefault().getPreferenceStore().setValue(m_sUniqueIdentifier, sNewHistory);		
	}
	
	public void selectFirstInList()
	{
		if(m_combo != null && m_combo.getItemCount() > 0)
		{
			m_combo.setText(m_combo.getItem(0));
		}
	}

	public String getText()
	{
		return m_combo.getText();
	}
	
	public void setText(String sVal)
	{
		if(sVal == null)
			sVal = "";
		
		m_sOriginalText = sVal;
		m_combo.setText(sVal);
	}
	
	public void addModifyListener(ModifyListener l)
	{
		m_combo.addModifyListener(l);
	}
	
	public void setEnabled(boolean enable) {
		m_combo.setEnabled(enable);
	}
	
	public Combo getComboControl()
	{
		return m_combo;
	}
	
	public void	widgetSelected(SelectionEvent e)
	{
		// Reacts only to the clear entry, and only when it is not the sole item.
		if(m_combo.getText().equals(Messages.HistoryTextField_ClearHistory) && m_combo.getItemCount() > 1)
		{
			if (MessageDialog.openConfirm(getShell(), Messages.SentinelSDK, Messages.HistoryTextField_PromptClear
                    )) {
				Activator.getDefault().getPreferenceStore().setValue(m_sUniqueIdentifier, ""); //$NON-NLS-1$
				m_combo.removeAll();
				if(m_defaultStrings != null) {
					for(String str : m_defaultStrings){
						m_combo.add(str);
					}
				}
			} else {
				// Declining moves the selection back to the first item so the clear entry is not
				// left as the text.
				m_combo.select(0);
			}
		}
	}
	
	public void	widgetDefaultSelected(SelectionEvent e)
	{

	}
	
	public void refresh()
	{
		// Reloads only while the combo shows non-blank text, then shows the newest entry.
		if(m_combo.getText() != null && m_combo.getText().trim().length() > 0)
		{
			m_combo.removeAll();
			populateHistoryFromPreferences();
			selectFirstInList();
		}	
	}
	
	public void refreshPreferences() 
	{
		if(m_combo != null)
		{
			m_combo.removeAll();
			populateHistoryFromPreferences();	
		}	
	}
	
	/**
	 * Restores the value the last reload found as most recent, which is empty when no history is
	 * stored.
	 */
	public void useLastUsedText() {
		setText(m_lastUsedText);
	}
	
}
