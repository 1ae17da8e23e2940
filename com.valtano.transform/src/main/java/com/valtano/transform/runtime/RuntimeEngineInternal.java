package com.valtano.transform.runtime;

import com.valtano.base.AppRuntime;
import com.valtano.transform.func.FuncNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.struct.StructNode;

import org.eclipse.core.resources.IProject;
import org.talend.transform.runtime.api.RuntimeEngine;

/**
 * The runtime engine of the designer: the workspace model (AppRuntime) plus what runs maps.
 */
public interface RuntimeEngineInternal extends AppRuntime, RuntimeEngine
{
    /** A new execution context for one run. */
    MapExecutionContextInternal getMapExecutionContext();

    /** The library function "Category/Name", or null. */
    FuncNode findFunc(String path);

    /** The structure at a project-relative path (the extension may be left out), or null. */
    StructNode findStruct(IProject project, String path);

    /** The map at a project-relative path (the extension may be left out), or null. */
    MapNode findMap(IProject project, String path);

    /** The importers known to the program (made on first use). */
    com.valtano.transform.importing.ImporterTypeFactory getImporterTypeFactory();

    /** The open projects that are not read-only. */
    IProject[] getWritableProjects();

    /** The project of built-in definitions: the open project loaded read-only (from a data plug-in), or null. */
    IProject getBuiltinProject();

    /** Serializes runs and their set-up: held while a map runs. Reentrant. */
    void lock();

    void unlock();
}
