/*
 * Stand-in for the platform's YFCDocument, written for this project: parses an XML file or stream
 * with the JDK's parser.
 */
package com.yantra.yfc.dom;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * A parsed XML document.
 */
public class YFCDocument {

	/**
	 * The root element
	 */
	YFCElement oDocumentElement;

	/**
	 * @return the document read from the file
	 */
	public static YFCDocument getDocumentFor(File oFile) {
		return parse(new InputSource(oFile.toURI().toString()));
	}

	/**
	 * @return the document read from the stream
	 */
	public static YFCDocument getDocumentFor(InputStream oStream) {
		return parse(new InputSource(oStream));
	}

	/**
	 * Parses the source; a source that can't be read or parsed gives an IllegalArgumentException.
	 */
	static YFCDocument parse(InputSource oSource) {
		try {
			YFCDocument oDocument = new YFCDocument();
			oDocument.oDocumentElement = new YFCElement(
					DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(oSource).getDocumentElement());
			return oDocument;
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read " + oSource.getSystemId(), e);
		}
	}

	/**
	 * @return the root element
	 */
	public YFCElement getDocumentElement() {
		return oDocumentElement;
	}
}
