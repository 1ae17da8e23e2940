/*
 * Tells the tree mapper which map elements are linked and which link objects to draw between the
 * input tree on the left and the output tree on the right. Links are found from an input element's
 * output pairs or an output element's inputs with expressions, and pairs whose other end is a root
 * are skipped. Each link becomes a TDMappingElement; because it compares by its input/output pair,
 * a link built from either side, or one created on the fly, equals any other link for the same
 * pair.
 */
package com.valtano.transform.treemapper.debug;

import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapElemRef;
import com.valtano.transform.map.MapNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapperContentProvider;

public class TDMapperContentProvider implements TreeMapperContentProvider
{

	/**
	 * @see org.talend.transform.treemapper.TreeMapperContentProvider#getTreeInput(java.lang.Object,
	 *      org.talend.transform.treemapper.TreeMapper.Side)
	 */
	@Override
	public Object getTreeInput(Object mapperInput, TreeMapper.Side side)
	{
		// Both sides get the same input object, the MapNode; TDMapperLabelAndContentProvider then
		// picks its side's root from it.
		return mapperInput;
	}

	/**
	 * @see org.talend.transform.treemapper.TreeMapperContentProvider#isMapped(java.lang.Object)
	 */
	@Override
	public boolean isMapped(Object element)
	{
		// Only MapElemNode instances can be mapped; any other element reports false.
		if (element instanceof MapElemNode)
		{
			MapElemNode mapElem = (MapElemNode)element;
			if (mapElem.isInput())
			{
				// An input element is mapped when it has at least one output pair; root outputs
				// are not excluded here, unlike in populateMappingElementsFromInput.
				List<MapElemRef> outputs = new ArrayList<MapElemRef>();
				mapElem.getOutputElemPairs(outputs, 6);
				return !outputs.isEmpty();
			}
			else
			{
				// An output element is mapped when any input reaches it through an expression.
				LinkedHashSet<MapElemRef> inputs = new LinkedHashSet<MapElemRef>();
				mapElem.getInputMapElemsWithExprs(inputs, 6);
				return !inputs.isEmpty();
			}
		}
		else
		{
			return false;
		}
	}

	@Override
	public List<Object> getMappingElements(Object element)
	{
		// Returns an empty list for elements that are neither a MapNode nor a MapElemNode.
		List<Object> mappingItems = new ArrayList<Object>();
		if (element instanceof MapNode)
		{
			MapNode mapNode = (MapNode)element;
			MapElemNode inputMapElem = mapNode.getInputMapElem();
			// For a whole map, walks every child of the input root recursively, while the input
			// root itself adds no links; for example, children A mapped to X and Y, and B whose
			// child C maps to Z, give A->X, A->Y and C->Z.
			for (int i = 0; i < inputMapElem.getChildCount(); i++)
			{
				populateMappingElementsFromInput((MapElemNode)inputMapElem.getChildAt(i), mappingItems,
				                                 true);
			}
		}
		else if (element instanceof MapElemNode)
		{
			MapElemNode mapElem = (MapElemNode)element;
			// A single element yields only its own links: an input element without recursing into
			// its children, an output element from its inputs.
			if (mapElem.isInput())
			{
				populateMappingElementsFromInput(mapElem, mappingItems, false);
			}
			else
			{
				populateMappingElementsFromOutput(mapElem, mappingItems);
			}
		}

		return mappingItems;
	}

	/**
	 * Add a TDMappingElement to mappingElements for each output mapped from the given
	 * inputMapElem, optionally recursing into its children
	 *
	 * @param inputMapElem
	 * @param mappingElements
	 * @param withChildren
	 */
	private void populateMappingElementsFromInput(MapElemNode inputMapElem,
			List<Object> mappingElements,
			boolean withChildren)
	{
		List<MapElemRef> outputs = new ArrayList<MapElemRef>();
		inputMapElem.getOutputElemPairs(outputs, 6);
		// Each output pair becomes one link; an output reached twice in the list gives two equal
		// links.
		for (Iterator iterator = outputs.iterator(); iterator.hasNext();)
		{
			MapElemRef elemRef = (MapElemRef)iterator.next();
			MapElemNode outputElem = elemRef._outputElem;
			// Links that end at the output root are left out.
			if (outputElem.isRoot())
			{
				continue;
			}
			mappingElements.add(new TDMappingElement(inputMapElem, outputElem));
		}

		// Recurses depth first, so a parent's links come before those of its children.
		if (withChildren)
		{
			for (int i = 0; i < inputMapElem.getChildCount(); i++)
			{
				populateMappingElementsFromInput((MapElemNode)inputMapElem.getChildAt(i),
				                                 mappingElements, withChildren);
			}
		}
	}

	/**
	 * Populate MappingElements from the given outputMapElem
	 *
	 * @param outputMapElem
	 * @param mappingElements
	 */
	private void populateMappingElementsFromOutput(MapElemNode outputMapElem,
			List<Object> mappingElements)
	{

		// The set keeps each input reference once, in the order it was found.
		LinkedHashSet<MapElemRef> inputs = new LinkedHashSet<MapElemRef>();
		outputMapElem.getInputMapElemsWithExprs(inputs, 6);
		for (Iterator iterator = inputs.iterator(); iterator.hasNext();)
		{
			MapElemRef elemRef = (MapElemRef)iterator.next();
			MapElemNode inputElem = elemRef._inputElem;
			// Links that start at the input root are left out.
			if (inputElem.isRoot())
			{
				continue;
			}
			mappingElements.add(new TDMappingElement(inputElem, outputMapElem));
		}
	}

	/**
	 * @see org.talend.transform.treemapper.TreeMapperContentProvider#getMappedElement(java.lang.Object,
	 *      org.talend.transform.treemapper.TreeMapper.Side)
	 */
	@Override
	public Object getMappedElement(Object mappingElement,
			TreeMapper.Side side)
	{
		// The element must be a TDMappingElement created by this provider, or the cast fails.
		TDMappingElement tdMappingElem = (TDMappingElement)mappingElement;
		return tdMappingElem.getMappedElement(side);
	}

	/**
	 * @see org.talend.transform.treemapper.TreeMapperContentProvider#getVirtualMappingElement(java.lang.Object,
	 *      java.lang.Object)
	 */
	@Override
	public Object getVirtualMappingElement(Object leftElement,
			Object rightElement)
	{
		// Builds a link for a pair the mapper supplies; both sides must be MapElemNode instances.
		return new TDMappingElement((MapElemNode)leftElement, (MapElemNode)rightElement);
	}

	/**
	 * @see org.talend.transform.treemapper.TreeMapperContentProvider#dispose()
	 */
	@Override
	public void dispose()
	{
	}

	/**
	 * Immutable input/output pair used as one drawn link; equality and hashing use both ends and
	 * accept nulls.
	 */
	private static class TDMappingElement
	{

		private MapElemNode inputElem;

		private MapElemNode outputElem;

		public TDMappingElement(MapElemNode inputElem, MapElemNode outputElem)
		{
			this.inputElem = inputElem;
			this.outputElem = outputElem;
		}

		public MapElemNode getMappedElement(TreeMapper.Side side)
		{
			// The left side is the input tree, the right side the output tree.
			return side.isLeft() ? inputElem : outputElem;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode()
		{
			// Standard 31-based hash over both ends, with a null end contributing 0, consistent
			// with equals.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((inputElem == null) ? 0 : inputElem.hashCode());
			result = prime * result + ((outputElem == null) ? 0 : outputElem.hashCode());
			return result;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if (obj == null)
			{
				return false;
			}
			// Exact class match, so only another TDMappingElement can be equal.
			if (getClass() != obj.getClass())
			{
				return false;
			}
			TDMappingElement other = (TDMappingElement)obj;
			if (inputElem == null)
			{
				if (other.inputElem != null)
				{
					return false;
				}
			}
			else if (!inputElem.equals(other.inputElem))
			{
				return false;
			}
			if (outputElem == null)
			{
				if (other.outputElem != null)
				{
					return false;
				}
			}
			else if (!outputElem.equals(other.outputElem))
			{
				return false;
			}
			return true;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString()
		{
			// Renders the link as "[ input -> output ]".
			return "[ " + inputElem + " -> " + outputElem + " ]";
		}

	}

}
