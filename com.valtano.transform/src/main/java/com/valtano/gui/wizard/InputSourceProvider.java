package com.valtano.gui.wizard;

import org.xml.sax.InputSource;

/**
 * A wizard page that supplies the input an importer reads.
 */
public interface InputSourceProvider
{
    InputSource getInputSource();
}
