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

/** J1: the Sentinel perspective opens with the Sentinel SDK view, which offers to import the SDK. */
public class StartTest {

	@Test
	public void perspectiveShowsViewWithImportSdkEntry() throws Exception {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective(
				"com.raltarex.sentinel.perspective.SentinelPerspective", window);
		assertEquals("com.raltarex.sentinel.perspective.SentinelPerspective", page.getPerspective().getId());

		SentinelSDKView view = (SentinelSDKView) page.findView("com.raltarex.sentinel.sdk.views.SentinelSDKView");
		assertNotNull(view);
		TreeViewer viewer = view.getViewer();
		assertEquals(1, viewer.getTree().getItemCount());
		assertInstanceOf(ImportSDKProjectAction.class, viewer.getTree().getItem(0).getData());
	}
}
