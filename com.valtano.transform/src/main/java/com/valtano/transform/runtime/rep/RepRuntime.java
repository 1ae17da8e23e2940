package com.valtano.transform.runtime.rep;

import com.valtano.base.BaseTypeNode;
import com.valtano.transform.namespacecontainer.NamespaceContainerNode;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.func.IoRuntime;
import com.valtano.util.Serializer;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * The runtime of a representation: reads documents of its format into the elements of a
 * structure and makes the serializer that writes them.
 */
public interface RepRuntime
{
    /** The representation's node type (172 XML, 173 flat, 177 JSON, 183 CSV). */
    BaseTypeNode getRepType();

    /** The charset of the documents. */
    String getEncoding();

    /** Reads a document; null when it cannot be read (the reason is in the status). */
    DataNode read(InputStream in, String systemId, ElemInfo root, ExecutionStatusInternal status);

    /** A serializer writing the document of rootElem (a structure or map element) in this format. */
    Serializer getWriter(Properties props, MapExecutionContextInternal ec, IoRuntime io, RuntimeElemNode rootElem);

    /** True when the output is a stream of characters to show. */
    boolean isShowOutputStreamResult();

    /** The namespace containers of the structure's elements. */
    List<NamespaceContainerNode> getNamespaceContainers();
}
