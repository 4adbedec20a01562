package com.raltarex.sentinel.sdk.perspective;

import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.util.Log;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;

/**
 * Provides an {@link IPerspectiveFactory}, which will generate a default
 * layout for the Sentinel Perspective editor. It additionally provides an
 * {@link IStartup} early startup hook, which will ensure that the Sentinel SDK
 * view is displayed.
 *
 */
@SuppressWarnings("restriction")
public final class SentinelPerspective implements IPerspectiveFactory, IStartup {
    public void createInitialLayout(IPageLayout layout) {

        defineActions(layout);
        defineSimpleLayout(layout);
    }

    public void defineActions(IPageLayout layout) {
        //No-op by default
    }

    public void defineSimpleLayout(IPageLayout layout) {
        // Editors are placed for free.
        String editorArea = layout.getEditorArea();

        // Top left
        IFolderLayout left = layout.createFolder("left", IPageLayout.LEFT, (float) 0.26, editorArea);

        IFolderLayout bottom = null;
        // Windows gives the editor 75% of the height above the bottom folder; other platforms give
        // 70%, leaving a taller bottom folder.
        if (SDKUtil.isWindows()) {
            // Bottom
            bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, (float) 0.75, editorArea);
        } else {
            // Bottom
            bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, (float) 0.70, editorArea);
        }

        // Place Sentinel SDK View in the left view
        left.addView("com.raltarex.sentinel.sdk.views.SentinelSDKView");

        // Task list, bookmarks, console and error log go in the bottom folder
        bottom.addPlaceholder(IPageLayout.ID_TASK_LIST);
        // Placeholders only reserve a slot in this folder; the console is the one bottom view
        // opened at start.
        bottom.addPlaceholder(IPageLayout.ID_BOOKMARKS);
        bottom.addView(IConsoleConstants.ID_CONSOLE_VIEW);
        bottom.addPlaceholder("org.eclipse.pde.runtime.LogView");

        // Push the outline view into the left folder
        left.addView(IPageLayout.ID_OUTLINE);

        // standard placeholders
        layout.setEditorAreaVisible(true);
        // Adds these views to the Show View menu in this perspective.
        layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
        layout.addShowViewShortcut(IPageLayout.ID_TASK_LIST);
    }

    /**
     * Registers a perspective listener on the active workbench window that
     * shows the Sentinel SDK view whenever the Sentinel perspective is
     * activated.
     */
    public void earlyStartup() {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        // Runs later on the UI thread because earlyStartup is called off that thread, and the
        // workbench window may not exist yet.
        workbench.getDisplay().asyncExec(new Runnable() {
            public void run() {
                // The listener is added only to the window active when this runs, so windows
                // opened later do not get it.
                workbench.getActiveWorkbenchWindow().addPerspectiveListener(new IPerspectiveListener() {
                    public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
                        try {
                            // Only the Sentinel perspective id triggers the view; other
                            // perspectives are left as they are.
                            if (perspective.getId().compareTo("com.raltarex.sentinel.perspective.SentinelPerspective") == 0) {
                                // Activation can fire before a page exists, so a missing page
                                // skips showView rather than failing.
                                if (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null) {
                                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                                            .showView("com.raltarex.sentinel.sdk.views.SentinelSDKView");
                                }
                            }
                        } catch (PartInitException e) {
                            Log.warning("Could not make Sentinel SDK View the active view", e);
                        } catch (Exception e) {
                            // Any other failure is logged and swallowed so a broken view never
                            // stops the perspective switch.
                            Log.warning("Could not make Sentinel SDK View the active view", e);
                        }
                    }

                    public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
                    }
                });
            }
        });
    }
}
