/*
 * Shows a repository node as a form with three titled fields, bound to "idoctyp", "cimtyp" and
 * "mestyp", each ten wide, and sets the help context. setupPanel delegates to setupPanelSubclass,
 * so these three fields make up the whole form.
 */
package com.valtano.transform.rep.idocs;

import com.valtano.gui.Form;
import com.valtano.transform.rep.GuiMessages;
import com.valtano.transform.rep.RepNodeForm;

/**
 * Form for a SAP IDocs repository node
 */
public class SapIDocsRepNodeForm extends RepNodeForm implements Form
{
    public SapIDocsRepNodeForm()
    {
        _helpContext = "tdm_rep_idocs";
    }

    @Override
    public void setupPanel()
    {
        setupPanelSubclass();
    }

    @Override
    public void setupPanelSubclass()
    {
        addTitle(GuiMessages.SapIDocsRepNodeForm_Idoctyp);
        addFieldw(getFieldComp("idoctyp", 1), 10);
       
        addTitle(GuiMessages.SapIDocsRepNodeForm_Cimtyp);
        addFieldw(getFieldComp("cimtyp", 1), 10);
       
        addTitle(GuiMessages.SapIDocsRepNodeForm_Mestyp);
        addFieldw(getFieldComp("mestyp", 1), 10);
    }
}
