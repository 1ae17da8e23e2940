package com.valtano.transform.exporting;

import com.valtano.transform.runtime.rep.RepRuntime;

/**
 * Makes the Avro exporter of a structure's representation runtime.
 */
public class ExporterAvroFactory
{
    public static ExporterAvro create(RepRuntime repRuntime)
    {
        return new ExporterAvro(repRuntime);
    }
}
