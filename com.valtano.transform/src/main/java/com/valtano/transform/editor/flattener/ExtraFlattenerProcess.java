package com.valtano.transform.editor.flattener;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.transform.avro.flattener.monitor.ProgressMonitor;

/**
 * Interface to use to implement an extra flattener process.
 * It must be registered to the 'extraFlattenerProcessExtension' extension point.
 *
 */
public interface ExtraFlattenerProcess {
	
	/**
	 * 
	 * Initializes with the FlattenerContext before the Flattener is built.
	 * 
	 * @param ctx FlattnerContext
	 */
	void init(FlattenerContext ctx);
	
	/**
	 * Returns true if this extra process generates UI elements.
	 * 
	 * @return true or false
	 */
	boolean needUI();

	/**
	 * Returns the SWT control.
	 * Implement it if needUI() returns true value.
	 *  
	 * @param parent the parent composite
	 * @param ctx FlattenerContext 
	 * @return the SWT control
	 */
	Control createControl(Composite parent, FlattenerContext ctx);

	/**
	 * Updates UI including Schema Modifier with actual model before this Process is run.
	 * Implement it if needUI() returns true value.
	 * 
	 * @param ctx FlattenerContext.
	 */
	void update(FlattenerContext ctx);

	/**
	 * Returns true if UI Schema Configuration is completed.
	 * Implement it if needUI() returns true value.
	 * 
	 * @param ctx FlattenerContext.
	 * @return true or false
	 */
	boolean isComplete(FlattenerContext ctx);

	/** 
	 * Returns true if this process should be run.
	 * Use ctx.structureHasChanged() to update UI informations if process uses a tdm-schema-modifier 
	 * and ctx.structureHasChanged() returns true.
	 * 
	 * @param ctx FlattenerContext.
	 * @return true or false
	 */
	boolean needRun(FlattenerContext ctx);
	
	/**
	 * Runs this process after Flattener has been created.
	 * Throwing ExtraFlattenerProcessException ensure that the process is not successfully completed.
	 * 
	 * @param ctx FlattnerContext
	 * @param mon ProgressMonitor
	 */
	void run(FlattenerContext ctx, ProgressMonitor mon) throws ExtraFlattenerProcessException;
	
	/**
	 * Disposes resources.
	 */
	void dispose();

}
