/*
 * Runs as a live help action that opens the resource path given as its initialization string. It
 * then activates that editor part and raises the workbench window. The work is handed to
 * displaySyncExec with _path captured from setInitializationString.
 */
package com.valtano.transform.editor.activehelp;

import com.valtano.transform.editor.Editor;

import org.eclipse.help.ILiveHelpAction;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class OpenEditor implements ILiveHelpAction {

 
    protected String _path;
    
    
	public void setInitializationString(String data) {
        _path = data;
	}

	public void run() {
		final Editor editor = Editor.getOrCreateEditor();
		
		editor.displaySyncExec(new Runnable() {
		    public void run () {
	        	editor.openResource(_path);
	            // Bring the eclipse to the top
	    		IWorkbenchPage page = editor.getWorkbenchPage();
	    		IWorkbenchPart part = editor.getCurrentMainObjectEditor();
	    		page.activate(part);
	    		page.bringToTop(part);
				editor.getWorkbenchWindow().getShell().setActive();
		    }});

	}

}
