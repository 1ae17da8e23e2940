package com.valtano.base;

import java.util.Set;

/** Collects the paths of the main nodes created while it is registered. */
public interface ICreatedNodePathListener
{
    void addNewCreatedNodePath(String pathToRoot);

    Set<String> getNodePaths();
}
