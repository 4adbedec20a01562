/*
 * Connection build action whose menu run does nothing; callers use the second run, which passes a
 * build file and arguments straight to runBuild.
 */
package com.raltarex.sentinel.sdk.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;

public class TestLuceneConnectionAction extends BuildAction {

    public TestLuceneConnectionAction() {
        super( BuildType.CREATE_CONNECTION );
    }

    @Override
    public void run( IAction action ) {
    	
    }
    
    public void run( IFile buildMainFile, String arguments) {
    	runBuild( buildMainFile, arguments );
    }
}
