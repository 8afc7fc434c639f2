/*
 * Stand-in for tigase jaxmpp (served by no registry): an XML element of a stanza.
 */
package tigase.jaxmpp.core.client.xml;

import java.util.List;

public interface Element {

	String getName() throws XMLException;

	String getAttribute(String name) throws XMLException;

	void setAttribute(String name, String value) throws XMLException;

	String getValue() throws XMLException;

	void setValue(String value) throws XMLException;

	Element addChild(Element child) throws XMLException;

	/** The first child with this name, or null. */
	Element getFirstChild(String name) throws XMLException;

	/** The children with this name, in document order. */
	List<Element> getChildren(String name) throws XMLException;

	String getAsString() throws XMLException;
}
