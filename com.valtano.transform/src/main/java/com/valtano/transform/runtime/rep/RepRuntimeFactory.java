/*
 * Turns a representation into its runtime, either from a representation node's own type number or
 * from a name that picks a type number and passes no node. Both routes end in create, which
 * chooses the implementation class by number.
 */
package com.valtano.transform.runtime.rep;

import com.valtano.base.AppRuntime;
import com.valtano.transform.struct.RepNode;

/**
 * Makes the runtime of a representation.
 */
public class RepRuntimeFactory
{
    /** The runtime of a representation node. */
    public static RepRuntime createRepRuntime(RepNode repNode)
    {
        // The node supplies both the type number and the application runtime, and is kept by the
        // new runtime so it can read the node's encoding, row element and structure.
        return create(repNode.getTypeNumber(), repNode.getRuntime(), repNode);
    }

    /** A runtime with the default properties of the representation named XML, JSON, CSV or FLAT. */
    public static RepRuntime createRepRuntime(String repName, AppRuntime runtime)
    {
        // Matching ignores case, so "json" yields type 177 and a JsonRepRuntimeImpl. AVRO and
        // DELIMITED are accepted as well, and DELIMITED gives the same type as FLAT. Any other
        // name throws UnsupportedOperationException, and a null name throws NullPointerException
        // from toUpperCase.
        switch (repName.toUpperCase())
        {
        case "XML":
            return create(172, runtime, null);
        case "JSON":
            return create(177, runtime, null);
        case "CSV":
            return create(183, runtime, null);
        case "AVRO":
            return create(179, runtime, null);
        case "FLAT":
        case "DELIMITED":
            return create(173, runtime, null);
        default:
            throw new UnsupportedOperationException("The representation " + repName + " has no runtime");
        }
    }

    protected static RepRuntime create(int type, AppRuntime runtime, RepNode repNode)
    {
        // Types 177 and 178 share one class and keep their own number, so getRepType reports the
        // right one. Each listed type from 171 to 182 that has no case of its own goes to
        // FormatRepRuntimeImpl with its number passed on.
        switch (type)
        {
        case 172:
            return new XmlRepRuntimeImpl(runtime, repNode);
        case 173:
            return new DelimitedRepRuntimeImpl(runtime, repNode);
        case 177:
        case 178:
            return new JsonRepRuntimeImpl(runtime, repNode, type);
        case 183:
            return new CsvRepRuntimeImpl(runtime, repNode);
        case 174:
            return new DatabaseRepRuntimeImpl(runtime, repNode);
        case 171:
        case 176:
        case 179:
        case 180:
        case 181:
        case 182:
            return new FormatRepRuntimeImpl(runtime, repNode, type);
        default:
            throw new UnsupportedOperationException("The representation type " + type + " has no runtime");
        }
    }
}
