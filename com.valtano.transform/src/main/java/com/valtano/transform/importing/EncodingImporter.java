package com.valtano.transform.importing;

import com.valtano.transform.EditorApi;

/**
 * An importer that reads its input with a character encoding the user picks.
 */
public interface EncodingImporter
{
    /** A Java charset name, e.g. "UTF-8" or "IBM037". */
    void setSelectedEncoding(String encoding);

    EditorApi getEditorApi();
}
