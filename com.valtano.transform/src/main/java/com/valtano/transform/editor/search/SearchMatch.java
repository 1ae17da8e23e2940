package com.valtano.transform.editor.search;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.PathUtils;
import com.valtano.transform.editor.GuiMessages;
import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.struct.ElemNode;

import java.util.Stack;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.osgi.util.NLS;
import org.eclipse.search.ui.text.Match;

/**
 * The results of a single match. We record where it is and what it is.
 */
public class SearchMatch extends Match implements Comparable {

    // Points to what match (can be anything from a string to a tree node)
    Object _realNode;

    // Path to the main node (Schema, Mapping, etc.)
    // Can be null
    IFile _mainNode;

    // Points to ElemNode or any "indexable" tree node we can find
    BaseNode _baseNode;

    // Path we record for the base node, this is used instead of the base node
    // itself when it is a container node ElemNode containing inherited elements and so
    // there is no single match which is actually contained within the editor,
    // Therefore, we can't get an identifying path for it and we must record a path
    // our selves.
    String _baseNodePath;

    // Points to ExprNode or any "non-indexable" tree node we can find (parse subtrees of
    // an ExprNode)
    ExprNode _exprNode;

    protected final static char SEP = '|';

    SearchMatch(Stack nodeStack, Object node, boolean includeInheritedElems) {

        // Offset and length are both zero, so a match marks a whole element rather than a text
        // range.
        super(node, 0, 0);
        _realNode = node;

        // Walk down the node stack and find the main node
        int stackOffset = 0;
        // Main node search starts at the stack bottom and stops at the first IFile, main BaseNode
        // or lone IContainer.
        int len = nodeStack.size();
        while (stackOffset < len) {
            Object lookNode = nodeStack.get(stackOffset);

            // If it is an iFile, then we are done, short circuit that
            if (lookNode instanceof IFile) {

                _mainNode = (IFile)lookNode;
                stackOffset++;
                break;
            }

            // A main node consumes its stack slot, so the recorded path starts below it.
            if (lookNode instanceof BaseNode && ((BaseNode)lookNode).getBaseTypeNode().isMainNode()) {
                _mainNode = ((BaseNode)lookNode).getResource();
                stackOffset++;
                break;
            }

            // If it is a IContainer - when we hit the top level,
            // stop
            else if (lookNode instanceof IContainer) {
                // A container is skipped unless it is the only stack entry, in which case there is
                // no main node.
                if (nodeStack.size() != 1) {
                    stackOffset++;
                    continue;
                }

                _mainNode = null;
                break;
            }

            // If it is a baseNode, then we get the main node off of it,
            // that's the identifying node for viewing in the editor
            else if (lookNode instanceof BaseNode) {
                // The offset is not advanced here, so this BaseNode also starts the recorded path.
                _mainNode = ((BaseNode)lookNode).getMainNode().getResource();
                break;
            }
        }

        if (node instanceof ExprNode) {
            _exprNode = (ExprNode)node;
            _baseNode = _exprNode.getEnclosingNode();
        }
        else if (node instanceof BaseNode) {
            _baseNode = (BaseNode)node;
        }

        // With inherited elements the node's own path is not used; the stack path is recorded and
        // _baseNode cleared so sorting falls to _baseNodePath.
        if (_baseNode instanceof ElemNode && includeInheritedElems) {
            recordElemNode(nodeStack, (ElemNode)_baseNode, stackOffset);
            _baseNode = null;
        }
        else if (_baseNode != null) {
            _baseNodePath = _baseNode.getIdentifyingPath();
        }
    }

    public static String nodeStackToString(Stack nodeStack, ElemNode elemNode, int stackOffset) {
        StringBuffer sb = new StringBuffer();
        int len = nodeStack.size();
        for (int i = stackOffset; i < len; i++) {
            // The items that aren't base nodes should never end up here
            if (nodeStack.get(i) instanceof BaseNode) {

                BaseNode lookNode = (BaseNode)nodeStack.get(i);
                // Only the stack bottom uses its display string; later nodes follow a separator,
                // e.g. "Root" then "|a|b" for three nodes.
                if (i == 0) {
                    sb.append(lookNode.pathDisplayString());
                }
                else {
                    sb.append(PathUtils.SEPARATOR_CHAR);
                    sb.append(lookNode.toString());
                }
            }
        }

        return sb.toString();
    }

    void recordElemNode(Stack nodeStack, ElemNode elemNode, int stackOffset) {
        _baseNodePath = nodeStackToString(nodeStack, elemNode, stackOffset);
    }

    /**
     * Keys compare in order: main file path, base node, base node path, expression path; a set key
     * sorts before a missing one.
     */
    public int compareTo(Object o1) {
        if (!(o1 instanceof SearchMatch)) {
            return -1;
        }

        SearchMatch otherSr = (SearchMatch)o1;

        int result = 0;

        // Sort by the main node if there is one
        if (_mainNode != null) {
            if (otherSr._mainNode == null) {
                result = -1;
            }
            else {
                result = _mainNode.getFullPath().toString().compareTo(otherSr._mainNode
                    .getFullPath().toString());
            }
        }
        else if (otherSr._mainNode != null) {
            result = 1;
        }

        if (result != 0) {
            return result;
        }

        // If we had a base node, sort by it
        if (_baseNode != null) {
            if (otherSr._baseNode == null) {
                result = -1;
            }
            else {
                result = _baseNode.compareTo(otherSr._baseNode);
            }
        }
        else if (otherSr._baseNode != null) {
            result = 1;
        }

        if (result != 0) {
            return result;
        }

        if (_baseNodePath != null) {
            if (otherSr._baseNodePath == null) {
                result = -1;
            }
            else {
                result = _baseNodePath.compareTo(otherSr._baseNodePath);
            }
        }
        else if (otherSr._baseNodePath != null) {
            result = 1;
        }

        if (result != 0) {
            return result;
        }

        if (_exprNode != null) {
            if (otherSr._exprNode == null) {
                result = -1;
            }
            else {
                result = _exprNode.getIdentifyingPath().compareTo(
                    otherSr._exprNode.getIdentifyingPath());
            }
        }
        else if (otherSr._exprNode != null) {
            result = 1;
        }

        return result;
    }

    public int hashCode() {
        // Equality and hashing use only the matched object, so two matches on it count as one.
        return _realNode.hashCode();
    }

    public boolean equals(Object other) {
        if (!(other instanceof SearchMatch)) {
            return false;
        }
        return _realNode.equals(((SearchMatch)other)._realNode);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        // The toString() on an expr node is really ugly, show main name
        // first
        if (_realNode instanceof BaseNode) {
            BaseMainNode mainNode = ((BaseNode)_realNode).getMainNode();
            // The main node can be null
            if (mainNode != null) {
                sb.append(NLS.bind(GuiMessages.SearchMatch_Main, mainNode));
            }
        }

        sb.append(_realNode.toString());

        // Trim drops the trailing space when no main-node prefix is added.
        return sb.toString().trim();
    }

    public String getLabelText() {
        String text = toString();
        // Strip off the last space-separated part
        if (text.indexOf(' ') >= 0) {
            // With "Main x  y" the label is "Main x " up to the last space; text without spaces is
            // kept.
            return text.substring(0, text.lastIndexOf(' '));
        }
        return text;
    }

    public Object getElement() {
        return _realNode;
    }
}
