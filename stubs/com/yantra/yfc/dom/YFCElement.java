/*
 * Stand-in for the platform's YFCElement, written for this project: only the members that its code
 * calls, backed by the JDK's DOM.
 */
package com.yantra.yfc.dom;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XML element with the platform's accessors.
 */
public class YFCElement {

	/**
	 * The DOM element behind this one
	 */
	Element oElement;

	/**
	 * Wraps a DOM element.
	 */
	public YFCElement(Element oElement) {
		this.oElement = oElement;
	}

	/**
	 * @return the attribute's value, or an empty string when it is not set
	 */
	public String getAttribute(String sName) {
		return oElement.getAttribute(sName);
	}

	/**
	 * @return the attribute as a number, 0 when it is not set
	 */
	public int getIntAttribute(String sName) {
		String sValue = getAttribute(sName).trim();
		return sValue.length() == 0 ? 0 : Integer.parseInt(sValue);
	}

	/**
	 * @return true when the attribute is Y or true
	 */
	public boolean getBooleanAttribute(String sName) {
		String sValue = getAttribute(sName);
		return "Y".equalsIgnoreCase(sValue) || "true".equalsIgnoreCase(sValue);
	}

	/**
	 * @return the child elements, in document order
	 */
	public Iterator<YFCElement> getChildren() {
		ArrayList<YFCElement> oChildren = new ArrayList<YFCElement>();
		for (Node oNode = oElement.getFirstChild(); oNode != null; oNode = oNode.getNextSibling()) {
			if (oNode instanceof Element) {
				oChildren.add(new YFCElement((Element) oNode));
			}
		}
		return oChildren.iterator();
	}

	/**
	 * @return the first child element named sName, or null
	 */
	public YFCElement getChildElement(String sName) {
		for (Iterator<YFCElement> oChildren = getChildren(); oChildren.hasNext();) {
			YFCElement oChild = oChildren.next();
			if (oChild.oElement.getTagName().equals(sName)) {
				return oChild;
			}
		}
		return null;
	}

	/**
	 * @return the first child element, or null
	 */
	public YFCElement getFirstChildElement() {
		Iterator<YFCElement> oChildren = getChildren();
		return oChildren.hasNext() ? oChildren.next() : null;
	}

	/**
	 * @return whether this element has child elements
	 */
	public boolean hasChildNodes() {
		return getFirstChildElement() != null;
	}

	/**
	 * @return the descendant elements named sName
	 */
	public NodeList getElementsByTagName(String sName) {
		return oElement.getElementsByTagName(sName);
	}
}
