package com.valtano.gui;

/**
 * Marks a part on which the resource commands (copy, delete ...) stay enabled for the navigator
 * selection when the part is activated.
 */
public interface EnableCommandsForResources
{
}
