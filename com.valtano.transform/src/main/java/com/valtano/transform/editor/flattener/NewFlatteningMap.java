/*
 * Describes one custom map kind through constant id, name, description and order values, and is
 * not the default kind. Each getNewCustomMapWizard call creates a fresh NewFlatteningMapWizard for
 * the editor.
 */
package com.valtano.transform.editor.flattener;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.NewMapWizard;
import com.valtano.transform.editor.custommap.INewCustomMap;

/** Offers the flattening map in New > Map (extension com.valtano.transform.newCustomMapExtension). */
public class NewFlatteningMap implements INewCustomMap
{
    @Override
    public NewMapWizard getNewCustomMapWizard(Editor editor)
    {
        return new NewFlatteningMapWizard(editor);
    }

    @Override
    public String getId()
    {
        return "com.valtano.transform.flatteningMap";
    }

    @Override
    public String getName()
    {
        return "Flattening Map";
    }

    @Override
    public String getDescription()
    {
        return "A map from a structure to a flat (CSV) structure";
    }

    @Override
    public int getOrder()
    {
        return 10;
    }

    @Override
    public boolean isDefault()
    {
        return false;
    }
}
