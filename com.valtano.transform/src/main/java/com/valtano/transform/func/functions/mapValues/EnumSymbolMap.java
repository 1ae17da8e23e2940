/*
 * Holds the enumeration symbols of one source element and one target element, plus the set of
 * source-to-target pairs drawn between them. setSourceMapElem and setTargetMapElem fill the two
 * symbol lists from each element's children. The mapping set is then changed through addMapping,
 * removeMapping and clearAllMapping, which the undoable operations call, and read through the is,
 * are and get methods. A source may map to several targets and a target may collect several
 * sources, because each pair is a separate set entry.
 */
package com.valtano.transform.func.functions.mapValues;

import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.struct.ElemNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.talend.transform.treemapper.TreeMapper.Side;

public class EnumSymbolMap {

    private MapElemNode sourceMapElem;
    private String sourcePath;

    private MapElemNode targetMapElem;
    private String targetPath;

    /**
     * LEFT-side symbols in child order. getSymbols returns this list itself rather than a copy, so
     * callers share it.
     */
    private List<EnumSymbol> sourceSymbols = new ArrayList<>();
    private List<EnumSymbol> targetSymbols = new ArrayList<>();

    /**
     * Pairs compare by both symbols, so the set never holds the same pair twice.
     */
    private Set<SymbolMapping> mapping = new HashSet<>();

    /**
     * Returns a new set, so later changes to the mapping do not reach it. The SymbolMapping
     * objects inside are shared, not copied.
     */
    public Set<SymbolMapping> getCopyOfMapping() {
        Set<SymbolMapping> copy = new HashSet<>();
        copy.addAll(mapping);
        return copy;
    }

    /**
     * Until this is called the source symbol list stays empty. The path is only stored here and
     * returned by getSourcePath.
     */
    public void setSourceMapElem(MapElemNode sourceMapElem, String path) {
        this.sourceMapElem = sourceMapElem;
        this.sourcePath = path;
        loadSymbols(sourceMapElem, sourceSymbols, Side.LEFT);
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public boolean hasSourceMapElem() {
        return sourceMapElem != null ? true : false;
    }

    public void setTargetMapElem(MapElemNode targetMapElem, String path) {
        this.targetMapElem = targetMapElem;
        this.targetPath = path;
        loadSymbols(targetMapElem, targetSymbols, Side.RIGHT);
    }

    public String getTargetPath() {
        return targetPath;
    }

    public boolean hasTargetMapElem() {
        return targetMapElem != null ? true : false;
    }

    /**
     * Turns each child of the element's ElemNode into an EnumSymbol, and adds nothing when there
     * is no ElemNode. When child names repeat, only the first is kept, with its index as pos. For
     * example, children A, B, A give A at 0 and B at 1.
     */
    private void loadSymbols(MapElemNode mapElemNode, List<EnumSymbol> symbols, Side side) {
        ElemNode targetElemNode = mapElemNode.getElemNode();
        if (targetElemNode == null) {
            return;
        }
        Set<String> loadedSymbols = new HashSet<>();
        int len = targetElemNode.getReadOnlyChildCount();
        EnumSymbol enumSymbol;
        for (int i = 0; i < len; i++) {
            ElemNode childElem = (ElemNode) targetElemNode.getReadOnlyChildAt(i);
            String symbol = childElem.getName();
            if (!loadedSymbols.contains(symbol)) {
                enumSymbol = new EnumSymbol(side, childElem.getName(), childElem.getDescription(), i);
                symbols.add(enumSymbol);
                loadedSymbols.add(symbol);
            }
        }
    }

    /**
     * Any side other than LEFT selects the target list.
     */
    public List<EnumSymbol> getSymbols(Side side) {
        return side == Side.LEFT ? sourceSymbols : targetSymbols;
    }

    /**
     * Linear search by symbol name that returns null when no symbol on that side has the name.
     */
    public EnumSymbol getEnumSymbol(String symbol, Side side) {
        Optional<EnumSymbol> optionalEnumSymbol = getSymbols(side).stream().filter(s -> s.getSymbol().equals(symbol)).findFirst();
        return optionalEnumSymbol.isPresent() ? optionalEnumSymbol.get() : null;
    }

    public EnumSymbol[] getSymbolsAsArray(Side side) {
        List<EnumSymbol> symbols = getSymbols(side);
        return symbols.toArray(new EnumSymbol[symbols.size()]);
    }

    /**
     * Adding a pair that is already present leaves the set unchanged.
     */
    public void addMapping(EnumSymbol inputSymbol, EnumSymbol outputSymbol) {
        SymbolMapping symbolMapping = new SymbolMapping(inputSymbol, outputSymbol);
        mapping.add(symbolMapping);
    }

    public void addMapping(SymbolMapping symbolMapping) {
        mapping.add(symbolMapping);
    }

    public void removeMapping(SymbolMapping symbolMapping) {
        mapping.remove(symbolMapping);
    }

    /**
     * Looks up the matching pair first and does nothing when the two symbols are not mapped
     * together.
     */
    public void removeMapping(EnumSymbol inputSymbol, EnumSymbol outputSymbol) {
        SymbolMapping symbolMapping = getSymbolMapping(inputSymbol, outputSymbol);
        if (symbolMapping != null) {
            mapping.remove(symbolMapping);
        }
    }

    /**
     * Removes every pair that has enumSymbol at either end and returns the pairs actually removed,
     * or an empty list when there were none.
     */
    public List<SymbolMapping> removeMapping(EnumSymbol enumSymbol) {
        List<SymbolMapping> removedMapping = new ArrayList<>();
        List<SymbolMapping> mappingElements = getMappingElements(enumSymbol);
        for (SymbolMapping symbolMapping : mappingElements) {
            if (mapping.remove(symbolMapping)) {
                removedMapping.add(symbolMapping);
            }
        }
        return removedMapping;
    }

    public void clearAllMapping() {
        mapping.clear();
    }

    public boolean hasMappedValues() {
        return !mapping.isEmpty();
    }

    /**
     * Checks the end of each pair that matches the symbol's own side: the source end for a LEFT
     * symbol, otherwise the target end.
     */
    public boolean isMapped(EnumSymbol enumSymbol) {
        return enumSymbol.isInput() ? mapping.stream().anyMatch(m -> m.getSourceSymbol().equals(enumSymbol))
                : mapping.stream().anyMatch(m -> m.getTargetSymbol().equals(enumSymbol));
    }

    public boolean areMapped(EnumSymbol sourceSymbol, EnumSymbol targetSymbol) {
        return mapping.stream().anyMatch(m -> m.isMappingOf(sourceSymbol, targetSymbol));
    }

    /**
     * True only when every source symbol has at least one target, and also true when the source
     * list is empty.
     */
    public boolean areAllMapped() {
        return sourceSymbols.stream().allMatch(s -> isMapped(s));
    }

    /**
     * Returns null when the pair is absent.
     */
    protected SymbolMapping getSymbolMapping(EnumSymbol sourceSymbol, EnumSymbol targetSymbol) {
        Optional<SymbolMapping> optionalMapping = mapping.stream().filter(m -> m.isMappingOf(sourceSymbol, targetSymbol)).findFirst();
        return optionalMapping.isPresent() ? optionalMapping.get() : null;
    }

    public List<SymbolMapping> getMappingElements(EnumSymbol enumSymbol) {
        return mapping.stream().filter(m -> m.isPartOfMapping(enumSymbol)).collect(Collectors.toList());
    }

    /**
     * Collects the sources paired with targetSymbol and orders them by pos, so they follow the
     * child order they were loaded in. For example, sources at pos 3 and 0 come back as 0, 3.
     */
    public List<EnumSymbol> getInputMappedSymbols(EnumSymbol targetSymbol) {
        return mapping.stream().filter(m -> m.getTargetSymbol().equals(targetSymbol)).map(m -> m.getSourceSymbol()).sorted(new Comparator<EnumSymbol>() {

            @Override
            public int compare(EnumSymbol s1, EnumSymbol s2) {
                return s1.getPos() - s2.getPos();
            }
        }).collect(Collectors.toList());
    }

    /**
     * One source-to-target pair. Equality uses both ends, and each end compares by side and name.
     */
    public static class SymbolMapping {

        private EnumSymbol sourceSymbol;
        private EnumSymbol targetSymbol;

        public SymbolMapping(EnumSymbol sourceSymbol, EnumSymbol targetSymbol) {
            this.sourceSymbol = sourceSymbol;
            this.targetSymbol = targetSymbol;
        }

        public EnumSymbol getSourceSymbol() {
            return sourceSymbol;
        }

        public EnumSymbol getTargetSymbol() {
            return targetSymbol;
        }

        /**
         * Any side other than LEFT gives the target symbol.
         */
        public EnumSymbol getMappedSymbol(Side side) {
            return side == Side.LEFT ? sourceSymbol : targetSymbol;
        }

        /**
         * A symbol matches an end only when both its side and its name agree with that end.
         */
        public boolean isPartOfMapping(EnumSymbol enumSymbol) {
            if (sourceSymbol.equals(enumSymbol) || targetSymbol.equals(enumSymbol)) {
                return true;
            } else {
                return false;
            }
        }

        public boolean isMappingOf(EnumSymbol sourceSymbol, EnumSymbol targetSymbol) {
            if (this.sourceSymbol.equals(sourceSymbol) && this.targetSymbol.equals(targetSymbol)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return Objects.hash(sourceSymbol, targetSymbol);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            SymbolMapping other = (SymbolMapping) obj;
            if (!Objects.equals(sourceSymbol, other.sourceSymbol)) {
                return false;
            }
            if (!Objects.equals(targetSymbol, other.targetSymbol)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return new StringBuilder().append("SymbolMapping [sourceSymbol=").append(sourceSymbol).append(", targetSymbol=").append(targetSymbol).append("]")
                    .toString();
        }

    }

}
