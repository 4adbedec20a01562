/*
 * Checks that showing the Sentinel perspective on an emptied workspace brings up the Sentinel SDK
 * view. The view's tree holds a single item, whose data is an ImportSDKProjectAction. The test
 * also checks that the view comes back after it is hidden, once the perspective is left and shown
 * again.
 */
package com.raltarex.sentinel.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;


import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.raltarex.sentinel.sdk.actions.ImportSDKProjectAction;
import com.raltarex.sentinel.sdk.views.SentinelSDKView;

/** The Sentinel perspective opens with the Sentinel SDK view, which offers to import the SDK. */
public class StartTest {

	@Test
	public void perspectiveShowsViewWithImportSdkEntry() throws Exception {
		// The workspace is emptied first so that no imported content project adds items beside the
		// import entry.
		SdkFixture.clearWorkspace();
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective(SdkFixture.PERSPECTIVE, window);
		assertEquals(SdkFixture.PERSPECTIVE, page.getPerspective().getId());

		SentinelSDKView view = (SentinelSDKView) page.findView(SdkFixture.VIEW);
		TreeViewer viewer = view.getViewer();
		assertEquals(1, viewer.getTree().getItemCount());
		assertInstanceOf(ImportSDKProjectAction.class, viewer.getTree().getItem(0).getData());

		// earlyStartup's listener shows the view again whenever the perspective is activated
		page.hideView(view);
		// Switching away and back is what activates the Sentinel perspective again; showing it
		// while it is already active would not.
		PlatformUI.getWorkbench().showPerspective("org.eclipse.ui.resourcePerspective", window);
		PlatformUI.getWorkbench().showPerspective(SdkFixture.PERSPECTIVE, window);
		assertNotNull(page.findView(SdkFixture.VIEW));
	}
}
