/*
 * Gives the connection method editor an XML source page that colours text through a presentation
 * reconciler. The reconciler runs XMLTagScanner over the default content type, and the scanner
 * takes its colours from this editor's own ColorManager, which lives exactly as long as the
 * editor.
 */
package com.raltarex.sentinel.sdk.editors.xml;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.editors.text.TextEditor;

/**
 * The Source page of the connection method editor: a text editor on the XML file whose
 * presentation is coloured through {@link XMLTagScanner}.
 */
public class ConnectionsRawXMLEditor extends TextEditor
{
    private ColorManager colorManager;

    public ConnectionsRawXMLEditor()
    {
        super();
        // The manager must exist before any reconciler is built, because the anonymous
        // configuration reads this field only when getPresentationReconciler is called.
        colorManager = new ColorManager();
        setSourceViewerConfiguration(new SourceViewerConfiguration() {
            public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
            {
                PresentationReconciler reconciler = new PresentationReconciler();
                // One damager-repairer fills both roles, so the same scanner re-scans each damaged
                // region.
                DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new XMLTagScanner(colorManager));
                reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
                reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
                return reconciler;
            }
        });
    }

    public void dispose()
    {
        // The colours belong to this editor alone, so they are freed here along with it.
        colorManager.dispose();
        super.dispose();
    }
}
