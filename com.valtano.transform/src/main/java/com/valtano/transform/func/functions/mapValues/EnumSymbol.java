/*
 * Value object for one enumeration symbol on the LEFT or another side, with an optional
 * description and the child position it came from. Equality and hashing use only side and symbol.
 * Two instances with the same name on the same side are therefore interchangeable as set members
 * and in mapping lookups, whatever their description or pos.
 */
package com.valtano.transform.func.functions.mapValues;

import java.util.Objects;

import org.talend.transform.treemapper.TreeMapper.Side;

public class EnumSymbol {

    private Side side;
    private String symbol;
    private String description;
    /**
     * Child index the symbol was loaded from, used by EnumSymbolMap to sort symbols.
     */
    private int pos;

    public EnumSymbol(Side side, String symbol, String description, int pos) {
        this.side = side;
        this.symbol = symbol;
        this.description = description;
        this.pos = pos;
    }

    /**
     * Any side other than LEFT counts as output.
     */
    public boolean isInput() {
        return side == Side.LEFT ? true : false;
    }

    public Side getSide() {
        return side;
    }

    public String getSymbol() {
        return symbol;
    }

    public boolean hasDescription() {
        return description != null ? true : false;
    }

    public String getDescription() {
        return description;
    }

    public int getPos() {
        return pos;
    }

    @Override
    public int hashCode() {
        return Objects.hash(side, symbol);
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
        EnumSymbol other = (EnumSymbol) obj;
        if (side != other.side) {
            return false;
        }
        if (!Objects.equals(symbol, other.symbol)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("EnumSymbol [side=").append(side).append(", symbol=").append(symbol).append("]").toString();
    }

}
