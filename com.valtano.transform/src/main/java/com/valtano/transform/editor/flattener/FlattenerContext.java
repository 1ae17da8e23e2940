package com.valtano.transform.editor.flattener;

import com.valtano.transform.struct.StructNode;

import java.util.HashMap;
import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.avro.flattener.model.REMNode;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;
import org.talend.transform.avro.flattener.schema.FlattenedSchemaModel;

/**
 * Shared state passed to every extra flattener process between init, update, needRun and run.
 */
public class FlattenerContext {

	private StructNode				_selectedStructure;
	private StructNode				_inputStructure;
	private String					_outputStructName;
	private String					_flatteningMapName;

	private Schema					_inputSchema;
	private Schema					_outputSchema;
	private FlattenedSchemaModel	_flattenedSchemaModel;

	private RepeatableElementModel	_currentModel;
	
	/**
	 * -1 marks an unknown column count; clearColumnCount restores it.
	 */
	private long _columnCount		= -1;
	private String _errorMessage;
	
	private Map<String, Object> _extraProperties = new HashMap<String, Object>();

	/**
	 * @return the _selectedStructure
	 */
	public StructNode getSelectedStructure() {
		return _selectedStructure;
	}

	/**
	 * @param _selectedStructure
	 *            the _selectedStructure to set
	 */
	public void setSelectedStructure(StructNode _selectedStructure) {
		this._selectedStructure = _selectedStructure;
	}

	/**
	 * @return the _inputStructure
	 */
	public StructNode getInputStructure() {
		return _inputStructure;
	}

	/**
	 * @param _inputStructure
	 *            the _inputStructure to set
	 */
	public void setInputStructure(StructNode _inputStructure) {
		this._inputStructure = _inputStructure;
	}

	/**
	 * Compares by identity, not equals, so an equal but distinct StructNode counts as a change.
	 * Always the opposite of hasValidStructure.
	 */
	public boolean structureHasChanged() {
		if (_selectedStructure != _inputStructure) {
			return true;
		}
		return false;
	}
	
	public boolean hasValidStructure() {
		if (_selectedStructure == _inputStructure) {
			return true;
		}
		return false;
	}

	/**
	 * @return the _outputStructName
	 */
	public String getOutputStructureName() {
		return _outputStructName;
	}

	/**
	 * @param _outputStructName
	 *            the _outputStructName to set
	 */
	public void setOutputStructureName(String _outputStructName) {
		this._outputStructName = _outputStructName;
	}

	/**
	 * @return the _flatteningMapName
	 */
	public String getFlatteningMapName() {
		return _flatteningMapName;
	}

	/**
	 * @param _flatteningMapName
	 *            the _flatteningMapName to set
	 */
	public void setFlatteningMapName(String _flatteningMapName) {
		this._flatteningMapName = _flatteningMapName;
	}

	/**
	 * @return the _inputSchema
	 */
	public Schema getInputSchema() {
		return _inputSchema;
	}

	/**
	 * @param _inputSchema
	 *            the _inputSchema to set
	 */
	public void setInputSchema(Schema _inputSchema) {
		this._inputSchema = _inputSchema;
	}

	/**
	 * @return the _outputSchema
	 */
	public Schema getOutputSchema() {
		return _outputSchema;
	}

	/**
	 * @param _outputSchema
	 *            the _outputSchema to set
	 */
	public void setOutputSchema(Schema _outputSchema) {
		this._outputSchema = _outputSchema;
	}

	/**
	 * @return the _flattenedSchemaModel
	 */
	public FlattenedSchemaModel getFlattenedSchemaModel() {
		return _flattenedSchemaModel;
	}

	/**
	 * @param fsm
	 *            the _flattenedSchemaModel to set
	 */
	public void setFlattenedSchemaModel(FlattenedSchemaModel fsm) {
		this._flattenedSchemaModel = fsm;
	}

	/**
	 * @return true if the current model exists and has a pivot
	 */
	public boolean hasPivot() {
		if (_currentModel != null && _currentModel.hasPivot()) {
			return true;
		}
		return false;
	}

	/**
	 * @return the pivot of the current model
	 */
	public REMNode getPivot() {
		return _currentModel.getPivot();
	}

	/**
	 * @return the _currentModel
	 */
	public RepeatableElementModel getModel() {
		return _currentModel;
	}

	/**
	 * @param _currentModel
	 *            the _currentModel to set
	 */
	public void setModel(RepeatableElementModel _currentModel) {
		this._currentModel = _currentModel;
	}

	/**
	 * @return the _columnCount
	 */
	public long getColumnCount() {
		return _columnCount;
	}

	/**
	 * @param _columnCount
	 *            the _columnCount to set
	 */
	public void setColumnCount(long _columnCount) {
		this._columnCount = _columnCount;
	}
	
	public void clearColumnCount() {
		_columnCount = -1;
	}

	/**
	 * An error exists exactly while a message is set; an empty string still counts as an error.
	 */
	public boolean hasError() {
		if (_errorMessage != null) {
			return true;
		}
		return false;
	}

	public void setErrorMessage(String message) {
		_errorMessage = message;
	}

	/**
	 * @return the _errorMessage
	 */
	public String getErrorMessage() {
		return _errorMessage;
	}

	public void clearError() {
		_errorMessage = null;
	}
	
	/**
	 * A later value for the same key replaces the earlier one; a missing key reads back as null.
	 */
	public void addExtraProperty(String key, Object value) {
		_extraProperties.put(key, value);
	}
	
	public Object getExtraProperty(String key) {
		return _extraProperties.get(key);
	}
}
