/*
 * Node for the Avro representation, holding the Avro namespace, a raw-serialization flag and a
 * skip count.
 */
package com.valtano.transform.rep.avro;

import com.valtano.transform.struct.RepNode;

/**
 * The Avro representation (type 179): binary Avro records.
 */
public class AvroRepNode extends RepNode
{
    /**
     * Always true: this representation asks for a binary stream rather than a character one.
     */
    public boolean isUseBinaryStream()
    {
        return true;
    }

    /**
     * Set by AvroSchemaImporter from the namespace of the imported schema.
     */
    protected String _avroNamespace;
    protected boolean _avroSerializeRaw;
    protected int _skip;

    public String getAvroNamespace() { return _avroNamespace; }
    public void setAvroNamespace(String v) { _avroNamespace = v; }
    public boolean isAvroSerializeRaw() { return _avroSerializeRaw; }
    public void setAvroSerializeRaw(boolean v) { _avroSerializeRaw = v; }
    public int getSkip() { return _skip; }
    public void setSkip(int v) { _skip = v; }
}
