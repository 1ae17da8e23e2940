/*
 * Holds the NCPDP representation's version string, which starts as "D.0" and is read and replaced
 * through its getter and setter.
 */
package com.valtano.transform.rep.ncpdp;

import com.valtano.transform.struct.RepNode;

/**
 * The NCPDP telecommunication representation (type 176).
 */
public class NcpdpRepNode extends RepNode
{
    protected String _version = "D.0";

    public String getVersion() { return _version; }
    public void setVersion(String v) { _version = v; }
}
