/*
 * Stores three strings for the IDoc representation with plain getters and setters and no checks.
 * Each field stays null until it is set.
 */
package com.valtano.transform.rep.idocs;

import com.valtano.transform.struct.RepNode;

/**
 * The SAP IDoc representation (type 181): the IDoc, extension and message types.
 */
public class SapIDocsRepNode extends RepNode
{
    protected String _idoctyp;
    protected String _cimtyp;
    protected String _mestyp;

    public String getIdoctyp() { return _idoctyp; }
    public void setIdoctyp(String v) { _idoctyp = v; }
    public String getCimtyp() { return _cimtyp; }
    public void setCimtyp(String v) { _cimtyp = v; }
    public String getMestyp() { return _mestyp; }
    public void setMestyp(String v) { _mestyp = v; }
}
