package com.valtano.transform.rep.idocs;

import org.eclipse.core.runtime.IProgressMonitor;

import com.valtano.transform.EditorApi;
import com.valtano.transform.importing.ImporterType;
import com.valtano.transform.runtime.ExecutionStatusInternal;

/**
 * "sapIDocs": structures with a SAP IDoc representation for the IDoc types chosen in the wizard,
 * their metadata fetched from the SAP system (SapIDocsMetaProvider) by the wizard's pages.
 */
public class SapIDocsImporter extends SapIDocsJsonImporter
{
    protected final SapIDocsMetaProvider.ConnectionParms _connectionParms = new SapIDocsMetaProvider.ConnectionParms();
    protected final SapIDocsMetaQueryParms               _queryParms      = new SapIDocsMetaQueryParms();
    protected final SapIDocsMetaProvider                 _metaProvider;

    public SapIDocsImporter(ImporterType type, EditorApi editorApi)
    {
        super(type, editorApi);
        _metaProvider = new SapIDocsMetaProvider(_connectionParms, _queryParms, _status);
    }

    public SapIDocsMetaConnectionParms getConnectionParms()
    {
        return _connectionParms;
    }

    public SapIDocsMetaQueryParms getQueryParms()
    {
        return _queryParms;
    }

    public SapIDocsMetaProvider getMetaProvider()
    {
        return _metaProvider;
    }

    public ExecutionStatusInternal getExecutionStatusInternal()
    {
        return _status;
    }

    /** The IDoc types are named by the system: no folder is suggested. */
    public String getSuggestedNodeName()
    {
        return null;
    }

    protected void doImport(IProgressMonitor monitor) throws Exception
    {
        if (_metaProvider.getFetched().isEmpty())
            throw new ImportException("No IDoc type was fetched from the SAP system.");
        createIDocStructs(_metaProvider.getFetched(), monitor);
    }
}
