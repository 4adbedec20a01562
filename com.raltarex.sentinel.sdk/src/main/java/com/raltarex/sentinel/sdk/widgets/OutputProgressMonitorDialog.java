/*
 * Extends the standard progress dialog with a read-only text area that shows output streamed from
 * a debug stream monitor while a task runs. createDialogArea rebuilds the usual message, progress
 * bar and sub-task label, and adds the output box below them. streamAppended hands each chunk to
 * the UI thread, and chunks arriving after close has run are dropped. useCloseButton lets the
 * cancel button be relabelled as a close button.
 */
package com.raltarex.sentinel.sdk.widgets;

import com.raltarex.sentinel.sdk.Messages;

import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class OutputProgressMonitorDialog extends ProgressMonitorDialog implements IStreamListener
{
    /**
     * Heights in dialog units for the sub-task label and the progress bar, converted to pixels for
     * the current font.
     */
    private static int LABEL_DLUS = 15;
    private static int BAR_DLUS = 9;
    
    private Text output;  
	private boolean isClosed = false;
    
    public OutputProgressMonitorDialog(Shell shell) 
    {
        super(shell);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) 
    {
        final String DEFAULT_TASKNAME = JFaceResources.getString("ProgressMonitorDialog.message");
        // message, progress bar and sub task label
        setMessage(DEFAULT_TASKNAME, false);
        createMessageArea(parent);
		// The inherited task-name handling updates taskLabel, so it is pointed at the message
		// label.
		taskLabel = messageLabel;
		progressIndicator = new ProgressIndicator(parent);
		GridData gd = new GridData();
		gd.heightHint = convertVerticalDLUsToPixels(BAR_DLUS);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		progressIndicator.setLayoutData(gd);
		subTaskLabel = new Label(parent, SWT.LEFT | SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = convertVerticalDLUsToPixels(LABEL_DLUS);
		gd.horizontalSpan = 2;
		subTaskLabel.setLayoutData(gd);
		subTaskLabel.setFont(parent.getFont());
		
		// read-only area showing the streamed output
		output = new Text(parent, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		output.setEditable(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// The output box has a fixed height of 300 pixels, and wrapping plus the vertical scroll
		// bar handle longer output.
		gd.heightHint = 300;
		gd.horizontalSpan = 2;
		output.setLayoutData(gd);
		output.setFont(parent.getFont());
    	return parent;
    }
    
	/**
	 * Set the message text. A null message is stored as an empty string.
	 *
	 * @param messageString message
	 * @param force <code>true</code> to ensure the message is shown
	 */
	private void setMessage(String messageString, boolean force) {
		if (messageString == null) {
			messageString = ""; //$NON-NLS-1$
		}
		message = messageString;
		if (messageLabel == null || messageLabel.isDisposed()) {
			return;
		}

		// A hidden label is updated only when forced. The tooltip holds the full text while the
		// label shows a shortened one.
		if (force || messageLabel.isVisible()) {
			messageLabel.setToolTipText(message);
			messageLabel.setText(shortenText(message, messageLabel));
		}
	}
    
	public void streamAppended(final String text, IStreamMonitor monitor) 
	{		
		// Chunks arriving after close are ignored, so no UI work is queued for a closed dialog.
		if (this.isClosed) 
		{
			return;
		}
		
		// syncExec runs the append on the UI thread and blocks the calling stream thread until it
		// is done.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				// The text box may already be disposed by the time a queued append runs.
				if (!output.isDisposed())
					output.append(text);
			}
		});

	}

	public void useCloseButton(boolean state) {
		// The button bar must exist before this is called, since getButton returns null until
		// then.
		Button btn = this.getButton(IDialogConstants.CANCEL_ID);
		btn.setEnabled(state);
		if (state) {
			btn.setText(IDialogConstants.CLOSE_LABEL);
			btn.setToolTipText(Messages.RunInBackGroundTip);
		} else {
			btn.setText(IDialogConstants.CANCEL_LABEL);
			btn.setToolTipText(""); //$NON-NLS-1$
		}
	}

	@Override
	public boolean close() {
		// The flag is set before the shell goes away so that stream callbacks arriving meanwhile
		// return early.
		this.isClosed = true;
		return super.close();
	}

}
