/*
 * Form for a Java rep node that shows a single title saying whether elements are built from beans
 * or from fields, chosen by the node's element code.
 */
package com.valtano.transform.rep.java;

import com.valtano.gui.Form;
import com.valtano.transform.rep.GuiMessages;
import com.valtano.transform.rep.RepNodeForm;
import com.valtano.util.Util;

public class JavaRepNodeForm
    extends RepNodeForm
    implements Form
    {

    public JavaRepNodeForm()
        {
        super();
        // Help context id used by the base form.
        _helpContext = "tdm_rep_java";
        }

    public void setupPanel()
        {
        JavaRepNode repNode = (JavaRepNode) _baseNode;
        // Only codes 1 and 2 are accepted; any other value is passed to Util.impossible with the
        // bad code.
        switch (repNode.getElementsAre())
            {
            // Elements are created from beans
            case 1:
                addTitlew(GuiMessages.JavaRepNodeForm_CreateElemsFromBeans,
                        12);
                break;

            // Elements are created from fields
            case 2:
                addTitlew(GuiMessages.JavaRepNodeForm_CreateElemsFromFields,
                        12);
                break;

            default:
                Util.impossible("Invalid value for: ElementsAre: "
                    + repNode.getElementsAre());
            }
        }
    }
