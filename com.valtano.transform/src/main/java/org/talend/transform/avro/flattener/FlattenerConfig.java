/*
 * Holds the flattener's settings as mutable fields with defaults, and getEffective decides which
 * of them apply: with manual settings off, every field except column-name cleanup and
 * documentation falls back to its default. Reading through getEffective lets manually entered
 * values stay stored while manual settings are off. OutputParentColumns lists the choices for
 * which outside columns an extra output gets. Each choice has a display label, and a choice can be
 * found from its constant name or its index.
 */
package org.talend.transform.avro.flattener;

/** The rules of AvroFlattener; without manual settings only column-name cleanup and documentation apply. */
public class FlattenerConfig
{
    /** Which columns from outside its branch an extra output gets. */
    public enum OutputParentColumns
    {
        /**
         * The declaration order fixes the ordinals that get(int) and getIndex use, so reordering
         * these constants changes what each index means.
         */
        NONE("None"), DIRECT_SIBLINGS("Direct siblings"), ALL_SIBLINGS("All siblings"), AUTO_GEN_FIELD("Auto-generated field");

        private final String _label;

        OutputParentColumns(String label)
        {
            _label = label;
        }

        public String getLabel()
        {
            return _label;
        }

        /** The value named name, the default one for an unknown name. */
        public static OutputParentColumns get(String name)
        {
            // Matches the constant's name, not its label. For example, "DIRECT_SIBLINGS" finds a
            // value, but "Direct siblings" or null falls through to the default.
            for (OutputParentColumns v : values()) {
                if (v.name().equals(name))
                    return v;
            }
            return DEFAULT_OUTPUT_PARENT_COLUMNS;
        }

        public static OutputParentColumns get(int index)
        {
            // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException; unlike get(String),
            // there is no fallback to the default.
            return values()[index];
        }

        public static int getIndex(OutputParentColumns value)
        {
            return value.ordinal();
        }
    }

    /**
     * Used both as the initial field value and as the fallback of get(String), so changing it
     * moves both.
     */
    public static final OutputParentColumns DEFAULT_OUTPUT_PARENT_COLUMNS = OutputParentColumns.DIRECT_SIBLINGS;

    /**
     * Of all the boolean settings, only cleanup, priority to maxOccurs, main-branch max loop depth
     * and documentation start true; manual settings, multiple outputs for loops and unions, and
     * concat start false.
     */
    private boolean             _cleanupColumnNames = true, _useManualSettings, _allowMultiOutputForLoop;
    private boolean             _allowMultiOutputForUnion, _allowConcat, _priorityToMaxOccursIfDefined = true;
    private boolean             _allowMainBranchMaxLoopDepth = true, _includeDocumentation = true;
    private int                 _maxNumberOfOutput = 20, _nbrOfFirstValues = 5, _outputBranchDepthThreshold = 2;
    private int                 _mainBranchMaxLoopDepth = 1;
    private OutputParentColumns _outputParentColumns = DEFAULT_OUTPUT_PARENT_COLUMNS;

    /** The config that applies: this one with manual settings, else the defaults with this cleanup and documentation. */
    public FlattenerConfig getEffective()
    {
        // With manual settings on, the same instance is returned, so later setter calls on this
        // object show through in it.
        if (_useManualSettings)
            return this;
        // The copy keeps the constructor defaults, so its manual flag is false, max outputs is 20
        // and parent columns is DIRECT_SIBLINGS, whatever was set on this instance.
        FlattenerConfig c = new FlattenerConfig();
        c._cleanupColumnNames = _cleanupColumnNames;
        c._includeDocumentation = _includeDocumentation;
        return c;
    }

    public boolean isCleanupColumnNames() { return _cleanupColumnNames; }
    public void setCleanupColumnNames(boolean b) { _cleanupColumnNames = b; }
    public boolean isUseManualSettings() { return _useManualSettings; }
    public void setUseManualSettings(boolean b) { _useManualSettings = b; }
    public boolean isAllowMultiOutputForLoop() { return _allowMultiOutputForLoop; }
    public void setAllowMultiOutputForLoop(boolean b) { _allowMultiOutputForLoop = b; }
    public boolean isAllowMultiOutputForUnion() { return _allowMultiOutputForUnion; }
    public void setAllowMultiOutputForUnion(boolean b) { _allowMultiOutputForUnion = b; }
    public boolean isAllowConcat() { return _allowConcat; }
    public void setAllowConcat(boolean b) { _allowConcat = b; }
    public boolean isPriorityToMaxOccursIfDefined() { return _priorityToMaxOccursIfDefined; }
    public void setPriorityToMaxOccursIfDefined(boolean b) { _priorityToMaxOccursIfDefined = b; }
    public boolean isAllowMainBranchMaxLoopDepth() { return _allowMainBranchMaxLoopDepth; }
    public void setAllowMainBranchMaxLoopDepth(boolean b) { _allowMainBranchMaxLoopDepth = b; }
    public boolean isIncludeDocumentation() { return _includeDocumentation; }
    public void setIncludeDocumentation(boolean b) { _includeDocumentation = b; }
    public int getMaxNumberOfOutput() { return _maxNumberOfOutput; }
    public void setMaxNumberOfOutput(int n) { _maxNumberOfOutput = n; }
    public int getNbrOfFirstValues() { return _nbrOfFirstValues; }
    public void setNbrOfFirstValues(int n) { _nbrOfFirstValues = n; }
    public int getOutputBranchDepthThreshold() { return _outputBranchDepthThreshold; }
    public void setOutputBranchDepthThreshold(int n) { _outputBranchDepthThreshold = n; }
    public int getMainBranchMaxLoopDepth() { return _mainBranchMaxLoopDepth; }
    public void setMainBranchMaxLoopDepth(int n) { _mainBranchMaxLoopDepth = n; }
    public OutputParentColumns getOutputParentColumns() { return _outputParentColumns; }
    public void setOutputParentColumns(OutputParentColumns v) { _outputParentColumns = v; }
}
