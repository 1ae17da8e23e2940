package com.valtano.transform.testsuite;

import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;

/**
 * The form of a test case value: the element it belongs to and its value.
 */
public class TestCaseValueNodeForm extends AbstractForm implements Form
{
    public void setupPanel()
    {
        addTitle("Element:");
        addFieldw(getFieldComp("name", 1), 10);
        addTitle("Value:");
        addFieldw(getFieldComp("value", 4), 10);
    }
}
