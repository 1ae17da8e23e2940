package com.valtano.transform.editor;

/**
 * Marker interface for the transform editor parts.
 */
public interface TransformPart
{
  
}
