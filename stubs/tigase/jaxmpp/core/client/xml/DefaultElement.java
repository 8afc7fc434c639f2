/*
 * Stand-in for tigase jaxmpp (served by no registry): the element held in memory. It is
 * Serializable so the chat service can hand elements to its receivers in broadcast extras.
 */
package tigase.jaxmpp.core.client.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultElement implements Element, Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final List<Element> children = new ArrayList<Element>();
	private String value;

	public DefaultElement(String name) {
		this.name = name;
	}

	public DefaultElement(String name, String value, String xmlns) {
		this.name = name;
		this.value = value;
		if (xmlns != null) {
			attributes.put("xmlns", xmlns);
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public void setAttribute(String name, String value) {
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public Element addChild(Element child) {
		children.add(child);
		return child;
	}

	@Override
	public Element getFirstChild(String name) throws XMLException {
		for (Element child : children) {
			if (name.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	@Override
	public List<Element> getChildren(String name) throws XMLException {
		List<Element> result = new ArrayList<Element>();
		for (Element child : children) {
			if (name.equals(child.getName())) {
				result.add(child);
			}
		}
		return result;
	}

	@Override
	public String getAsString() throws XMLException {
		StringBuilder sb = new StringBuilder("<").append(name);
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
		}
		if (children.isEmpty() && value == null) {
			return sb.append("/>").toString();
		}
		sb.append('>');
		if (value != null) {
			sb.append(escape(value));
		}
		for (Element child : children) {
			sb.append(child.getAsString());
		}
		return sb.append("</").append(name).append('>').toString();
	}

	@Override
	public String toString() {
		try {
			return getAsString();
		} catch (XMLException e) {
			return name;
		}
	}

	/**
	 * Replaces &, <, > and the double quote but leaves the apostrophe, which jaxmpp's escaping
	 * also replaces.
	 */
	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
