/*
 * Hosts the first step of map creation: a MapTypeSelectPage whose selected node passes control to
 * either the standard NewMapWizard or a custom map wizard. The constructor collects the custom map
 * contributions from the extension manager, sorts them and builds one wizard per id in advance.
 * The page and getCustomMapWizard share that list and map. This wizard never finishes by itself;
 * finishing belongs to whichever wizard is chosen on the page.
 */
package com.valtano.transform.editor;

import com.valtano.gui.eclipse.ScrollingWizardDialog;
import com.valtano.gui.wizard.PrevPageTrackingWizard;
import com.valtano.transform.editor.custommap.INewCustomMap;
import com.valtano.transform.editor.custommap.NewCustomMapExtensionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard to select the type of map (standard or custom map).
 */

public class NewMapSelectWizard extends PrevPageTrackingWizard
{
    private static final Logger        _log = LoggerFactory.getLogger(NewMapSelectWizard.class);
    
    
    protected MapTypeSelectPage     _mapTypeSelectPage;

    Class _nodeClass;
    public NewMapWizard    _mapWizard;
    public NewReverseMapWizard _reverseMapWizard;
    
    protected List<INewCustomMap> _newCustomMaps = new ArrayList<INewCustomMap>();
    protected Map<String, NewMapWizard> _newCustomMapWizards = new HashMap<String, NewMapWizard>();

    public NewMapSelectWizard()
    {
        this(Editor.getEditor());
    }

    public NewMapSelectWizard(Editor editor)
    {
        // Both wizards are built from Editor.getEditor(); the editor argument supplies only the
        // selection.
        _reverseMapWizard = new NewReverseMapWizard(Editor.getEditor());
        _mapWizard = new NewMapWizard(Editor.getEditor(), null);
        initCustomMapWizards();
        setWindowTitle(GuiMessages.NewMapSelectWizard_SelectTypeOfNewMap);
        _selection = editor.getCurrentSelection();
        
        // Forces Previous and Next buttons so the user can move from the selection page into the
        // chosen wizard.
        setForcePreviousAndNextButtons(true);
    }
    
    private void initCustomMapWizards() {
        NewCustomMapExtensionManager manager = NewCustomMapExtensionManager.getInstance();
        if (manager.hasNewCustomMapWizards()) {
          _newCustomMaps.addAll(manager.getNewCustomMapWizards());
          // Sorted by INewCustomMap's natural order, which also fixes the order of the radios on
          // the page.
          Collections.sort(_newCustomMaps);
        }
        for (INewCustomMap _newCustomMap : _newCustomMaps) {
            // Keyed by id; a later contribution with the same id replaces the earlier wizard.
            _newCustomMapWizards.put(_newCustomMap.getId(), _newCustomMap.getNewCustomMapWizard(Editor.getEditor()));
        }
    }

    public static NewMapSelectWizard runWizard()
    {
        Editor editor = Editor.getEditor();
        NewMapSelectWizard wizard = new NewMapSelectWizard(editor);

        ScrollingWizardDialog dialog = new ScrollingWizardDialog(editor
                .getShell(), wizard);
        dialog.setPageSize(300, 300);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return wizard;
    }

    public void addPages()
    {
        setNeedsProgressMonitor(true);
        _mapTypeSelectPage = new MapTypeSelectPage(Editor.getEditor(), _newCustomMaps);        
        addPage(_mapTypeSelectPage);
        super.addPages();
    }

    /**
     * Always false, because Finish belongs to the nested wizard reached through the selection
     * page.
     */
    public boolean canFinish()
    {
        return false;
    }

    public boolean performFinish()
    {
        return false;
    }

    public MapTypeSelectPage getMapTypeSelectPage()
    {
        return _mapTypeSelectPage;
    }

    public NewMapWizard getCustomMapWizard(String id) {
        return _newCustomMapWizards.get(id);
    }
    
    public NewMapWizard getNewMapWizard()
    {
        return _mapWizard;
    }

}
