/*
 * Runs an Ant build script for the selected Sentinel project or plugin as a private Eclipse
 * launch, then reacts when that launch ends. Subclasses fix a BuildType at construction, the
 * workbench supplies the shell and selection through setActivePart and selectionChanged, and each
 * subclass's run method calls runBuild with a build file and an Ant argument string. runBuild
 * watches the error stream for a failure marker, and a launch listener later refreshes the
 * affected workspace projects or shows a warning, then tells the optional completion listener.
 * Listeners set through the two setters must be in place before runBuild is called to affect that
 * build.
 */
package com.raltarex.sentinel.sdk.actions;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.model.PluginType;
import com.raltarex.sentinel.sdk.model.SentinelPlugin;
import com.raltarex.sentinel.sdk.model.SentinelProject;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Abstract because the run(IAction) entry point is left to each subclass, which picks the build
 * file and the arguments.
 */
public abstract class BuildAction implements IObjectActionDelegate {

	/**
	 * Shell for every dialog this class opens; only setActivePart sets it, so it is null until the
	 * workbench calls that.
	 */
	protected Shell shell;
	/**
	 * Latest selection from selectionChanged; runBuild and the subclasses read its first element,
	 * and when non-null it must be an IStructuredSelection because every reader casts it.
	 */
	protected ISelection m_selection;
	/**
	 * Optional listener attached to the Ant process's standard output for each launch; null means
	 * no extra listener is attached.
	 */
	protected IStreamListener m_outputListener = null;
	/**
	 * Optional callback, told once per runBuild that passes the target check, with null on success
	 * or an error message on failure.
	 */
	protected IActionCompleteListener m_completeListener = null;
	/**
	 * Fixed for the life of the action; it decides the required Ant target and the title of every
	 * warning.
	 */
	private BuildType m_buildType;

	/**
	 * External-tools launch attribute keys for the build file path and the extra Ant command-line
	 * arguments.
	 */
	private static final String ATTR_LOCATION = "org.eclipse.ui.externaltools.ATTR_LOCATION"; //$NON-NLS-1$
	private static final String ATTR_TOOL_ARGUMENTS = "org.eclipse.ui.externaltools.ATTR_TOOL_ARGUMENTS"; //$NON-NLS-1$

	public BuildAction(BuildType buildType) {
		m_buildType = buildType;
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Kept so later dialogs open on the window that hosts the part that triggered the action.
		shell = targetPart.getSite().getShell();
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		m_selection = selection;
	}

	protected void runBuild(IFile buildFile, String argument) {
		// The target is resolved through ScriptProperties, so this tests the resolved name rather
		// than the one declared in BuildType.
		if (m_buildType.getTarget().isEmpty()) {

			// Without a target the build cannot run...
			boolean notFound = true;

			// ...unless we're dealing with a new plugin whose arguments
			// do not start with an empty quoted target
			if (m_buildType.getValue() == BuildType.NEW_PLUGIN_TYPE) {
				// argument must be non-null here. indexOf gives 0 only when the arguments open
				// with an empty quoted pair; -1 or a later position lets a new-plugin build run,
				// so -Dname=x gives -1 and proceeds while "" -Dname=x gives 0 and is refused.
				int index = argument.indexOf("\"\"");
				if (index != 0) {
					notFound = false;
				}
			}
			if (notFound) {
				MessageDialog.openWarning(shell, m_buildType.getTitle(),
						Messages.Ant_Target_Not_Defined);
				return;
			}
		}

		IWorkbenchPage activePage = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();

		IProject selectProject = null;
		SentinelPlugin selectedPlugin = null;

		// Only the first selected element counts; a SentinelProject marks one project for refresh,
		// a SentinelPlugin marks every project of that plugin's type, and anything else leaves
		// both null so nothing is refreshed after the build.
		if ((m_selection != null)
				&& ((IStructuredSelection) m_selection).getFirstElement() instanceof SentinelProject) {
			SentinelProject sentinelObject = (SentinelProject) ((IStructuredSelection) m_selection)
					.getFirstElement();
			selectProject = sentinelObject.getProject();
		}

		else if ((m_selection != null)
				&& ((IStructuredSelection) m_selection).getFirstElement() instanceof SentinelPlugin) {
			selectedPlugin = (SentinelPlugin) ((IStructuredSelection) m_selection)
					.getFirstElement();
		}

		// Final copies so the anonymous listener and runnable below can capture them.
		final IProject curSelectProject = selectProject;
		final SentinelPlugin curSelectedPlugin = selectedPlugin;

		try {

			// Brings the console forward so the user sees the launch output while the build runs.
			activePage.showView("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$

			ILaunchManager manager = DebugPlugin.getDefault()
					.getLaunchManager();

			ILaunchConfigurationType type = manager
					.getLaunchConfigurationType("org.eclipse.ant.AntLaunchConfigurationType"); //$NON-NLS-1$
			// A null container stores the configuration locally in workspace metadata rather than
			// in a project; the finally block below deletes it once the launch ends.
			ILaunchConfigurationWorkingCopy workingCopy = type.newInstance(
					null, "Sentinel SDK Build");
			// Marks the configuration private so it stays out of the launch dialog and the launch
			// history.
			workingCopy.setAttribute("org.eclipse.debug.ui.private", true); //$NON-NLS-1$
			workingCopy.setAttribute(ATTR_LOCATION, buildFile.getLocation()
					.toOSString());
			// An empty argument string leaves the attribute unset, so Ant runs the build file's
			// default target.
			if (!argument.isEmpty()) {
				workingCopy.setAttribute(ATTR_TOOL_ARGUMENTS, argument);
			}

			// Starts the launch in run mode; its end is observed by the launch listener registered
			// below, not by waiting here.
			final ILaunch launch = workingCopy.launch("run", null);

			// The build is considered failed once Ant reports it on the error stream
			final boolean[] buildSucceeded = { true };
			final StringBuffer buildError = new StringBuffer();
			// Needs at least one process; with none, the index throws and the outer catch reports
			// a build failure. Text after the chunk holding BUILD FAILED is collected, so chunks
			// "BUILD FAILED" then "build.xml: missing property" leave buildError as "build.xml:
			// missing property".
			launch.getProcesses()[0].getStreamsProxy()
					.getErrorStreamMonitor()
					.addListener(new IStreamListener() {
						boolean grabError = false;

						public void streamAppended(String text,
								IStreamMonitor monitor) {
							if (text.indexOf("BUILD FAILED") > -1) {
								buildSucceeded[0] = false;
								grabError = true;
							} else if (grabError) {
								buildError.append(text);
							}
						}
					});

			// Attached per launch, so the same listener receives output from every build this
			// action runs.
			if (m_outputListener != null) {
				launch.getProcesses()[0].getStreamsProxy()
						.getOutputStreamMonitor().addListener(m_outputListener);
			}

			// Only launchesTerminated does any work; the other three callbacks are required by the
			// interface and left empty.
			manager.addLaunchListener(new ILaunchesListener2() {

				public void launchesAdded(ILaunch[] launches) {
				}

				public void launchesChanged(ILaunch[] launches) {
				}

				public void launchesRemoved(ILaunch[] launches) {
				}

				// Fires for any terminated launch; only this build's launch ends its handling.
				public void launchesTerminated(ILaunch[] launches) {
					if (!Arrays.asList(launches).contains(launch)) {
						return;
					}
					String error = null;
					try {
						// A failed build jumps straight to the catch with the captured Ant error
						// text as its message, skipping the refresh.
						if (!buildSucceeded[0]) {
							throw new Exception(buildError.toString());
						}

						boolean refreshProjectWorkspace = false;
						// Refreshes only when this launch's first process is not cancelled, read
						// through its IProgressMonitor cancel flag.
						for (int i = 0; i < launches.length; i++) {
							if (launches[i].equals(launch)
									&& buildSucceeded[0]
									&& !((IProgressMonitor) launches[i]
											.getProcesses()[0]).isCanceled()) {
								refreshProjectWorkspace = true;
								break;
							}
						}

						if (refreshProjectWorkspace) {
							// syncExec runs the refresh on the UI thread and holds this thread
							// until it finishes, so the completion listener is called only after
							// the refresh.
							PlatformUI.getWorkbench().getDisplay().syncExec(
									new Runnable() {
										public void run() {
											// Connection creation skips the project refresh; its
											// caller learns the outcome only from the completion
											// listener.
											if( BuildAction.this instanceof CreateLuceneConnectionAction ){
												return;
											}
											
										
											try {
												IProject[] projects = ResourcesPlugin
														.getWorkspace()
														.getRoot()
														.getProjects();
												for (int i = 0; i < projects.length; i++) {
													if ((curSelectProject != null)
															&& (projects[i]
																	.getProject()
																	.equals(curSelectProject))) {

														// DEPTH_INFINITE picks up every file the build wrote
														// anywhere under the project.
														projects[i]
																.getProject()
																.refreshLocal(
																		IResource.DEPTH_INFINITE,
																		null);
													}

													else if ((curSelectedPlugin != null)) {

														PluginType pluginType = SDKUtil
																.getPluginType(projects[i]
																		.getProject());

														// Projects with no detectable plugin type are
														// skipped.
														if ((pluginType != null)
																&& (pluginType
																		.equals(curSelectedPlugin
																				.getPluginType()))) {
															projects[i]
																	.getProject()
																	.refreshLocal(
																			IResource.DEPTH_INFINITE,
																			null);
														}
													}
												}
											} catch (CoreException e) {
												// A refresh failure is only printed; the build still
												// counts as successful and the completion listener
												// gets null.
												e.printStackTrace();
											}
										}
									});
						}
					} catch (final Exception e) {
						// For a failed build this is the collected Ant error text, which is an
						// empty string rather than null when nothing followed the marker.
						error = e.getLocalizedMessage();
						PlatformUI.getWorkbench().getDisplay()
								.syncExec(new Runnable() {
									public void run() {
										if( BuildAction.this instanceof CreateLuceneConnectionAction ){
											return;
										}
										
										
										// e.toString() prefixes the exception class name to the
										// message.
										String msg = NLS.bind(Messages.Build_Failed,e
												.toString());
										MessageDialog.openWarning(shell,
												m_buildType.getTitle(), msg);
									}
								});
					} finally {
						// Removing the listener first keeps it from handling later launches,
						// whichever path ran above.
						manager.removeLaunchListener(this);
						if (m_completeListener != null) {
							// Called after any syncExec work above has finished, with null after a
							// successful build.
							m_completeListener.completed(error);
						}

						try {
							workingCopy.delete();
						} catch (Exception e) {
							// not a show stopper
						}
					}
				}
			});
		}

		catch (Exception e) {
			// Setup failures (console view, launch type, launch or stream wiring) land here;
			// connection creation stays silent and relies on the completion listener.
			if (!(this instanceof CreateLuceneConnectionAction)) {
				MessageDialog.openWarning(shell, m_buildType.getTitle(),
						NLS.bind(Messages.Build_Failed, e.toString()));
			}
			if (m_completeListener != null) {
				// Unlike the terminated path, this passes e.toString(), which includes the
				// exception class name.
				m_completeListener.completed(e.toString());
			}
		}

	}

	/**
	 * runBuild reads this field while wiring each launch, so it applies to builds started
	 * afterwards.
	 */
	public void setOutputStreamListener(IStreamListener listener) {
		m_outputListener = listener;
	}

	/**
	 * Read when a launch ends, so replacing it while a build runs changes who is told that build's
	 * result.
	 */
	public void setCompletionListener(IActionCompleteListener listener) {
		m_completeListener = listener;
	}

}
