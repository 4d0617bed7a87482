/*
 * Loads Action definitions from a GBK-encoded XML document, read from a stream or a file path.
 * loadXMLNode walks a slash-separated path to one element, readAction maps an element's attributes
 * and text onto an Action, and loadActions turns each child of the located element into an Action.
 * loadActions stores these in the step-keyed map that getActions returns. The path is resolved
 * before reading starts, so path errors and a missing file surface as RuntimeException, while
 * failures among the children yield XML_READ_ERROR.
 */
package com.alratia.occutil.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class Actions {
	/**
	 * value 1
	 */
	public static final int XML_READ_SUCCESS = 1;
	/**
	 * value -1
	 */
	public static final int XML_NODE_PATH_ERROR = -1;
	/**
	 * value -2
	 */
	public static final int XML_NO_HAVE_ROOT_ERROR = -2;
	/**
	 * value -3
	 */
	public static final int XML_FILE_NOT_EXISTS_ERROR = -3;
	/**
	 * value -4
	 */
	public static final int XML_READ_ERROR = -4;
	/**
	 * value -5
	 */
	public static final int XML_UNIQUEPATH_ERROR = -5;
	/**
	 * value -6
	 */
	public static final int XML_ATTRIBUTE_NOT_EXISTS_ERROR = -6;

	/**
	 * Actions keyed by step (the Id attribute); a later element with the same Id replaces an
	 * earlier one, and each loadActions call clears the map first.
	 */
	private HashMap<Integer, Action> hm = new HashMap();

	/**
	 * Reads the element at xmlPath itself; gives null when it has no Id or an attribute is not a
	 * number, while path errors still throw.
	 */
	public Action loadAction(InputStream is, String xmlPath) {
		Element memberElm = loadXMLNode(is, xmlPath);
		Action action = null;
		try {
			action = readAction(memberElm);
		} catch (Exception ex) {
		}
		return action;
	}

	public Action loadAction(String fileName, String xmlPath) {
		Element memberElm = loadXMLNode(fileName, xmlPath);
		Action action = null;
		try {
			action = readAction(memberElm);
		} catch (Exception ex) {
		}
		return action;
	}

	/**
	 * Children without an Id are skipped. A non-numeric attribute stops the loop with
	 * XML_READ_ERROR, leaving the actions read before it in the map.
	 */
	public int loadActions(InputStream is, String xmlPath) {
		hm.clear();
		Element memberElm = loadXMLNode(is, xmlPath);
		int i = Actions.XML_READ_ERROR;
		try {

			Iterator it = memberElm.elementIterator();

			while (it.hasNext()) {
				Element element = (Element) it.next();
				Action ac = readAction(element);
				if (ac != null)
					hm.put(ac.getStep(), ac);
			}
			i = Actions.XML_READ_SUCCESS;
		} catch (Exception ex) {
		}
		return i;
	}

	public int loadActions(String fileName, String xmlPath) {
		hm.clear();
		Element memberElm = loadXMLNode(fileName, xmlPath);
		int i = Actions.XML_READ_ERROR;
		try {
			Iterator it = memberElm.elementIterator();
			while (it.hasNext()) {
				Element element = (Element) it.next();
				Action ac = readAction(element);
				if (ac != null)
					hm.put(ac.getStep(), ac);
			}
			i = Actions.XML_READ_SUCCESS;
		} catch (Exception ex) {
		}
		return i;
	}

	private Element loadXMLNode(InputStream is, String xmlPath) {
		if (!xmlPath.startsWith("/"))
			throw new RuntimeException("XML" + " have not root node error");

		// The $root prefix makes the first segment select the document root and each later segment
		// a child of the previous element: "/Group.Name=save" splits into $root and
		// Group.Name=save.
		String[] nodes = ("$root" + xmlPath).split("/");
		Document document;
		Element memberElm = null;
		SAXReader saxReader = new SAXReader();
		try {
			// external entities and DTDs are not loaded
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
		}
		try {
			// The stream is decoded as GBK through this Reader.
			InputStreamReader strInStream = new InputStreamReader(is, "GBK");
			document = saxReader.read(strInStream);

			for (int i = 0; i < nodes.length; i++) {

				String nodeName = null;
				String attributeName = null;
				String attributeValue = null;
				// A segment of the form node.attr=value selects the first child with that name
				// whose attribute equals value. Only the text between the first and second dot is
				// read as attr=value, and a part without exactly one = throws.
				if (nodes[i].indexOf(".") > 0) {
					String[] press = nodes[i].split("\\.");
					nodeName = press[0];
					String[] att = press[1].split("=");
					if (att.length != 2) {
						StringBuffer sb = new StringBuffer();
						for (int x = 0; x < press.length; x++) {
							sb.append(press[x] + "\\");
						}
						throw new RuntimeException("XML attribute ["
								+ sb + "]"
								+ "not exists error");
					}
					attributeName = att[0];
					attributeValue = att[1];
				} else {
					nodeName = nodes[i];
				}

				if (nodeName.endsWith("$root")) {
					memberElm = document.getRootElement();
				} else {
					List<Element> mlist = memberElm.elements(nodeName);
					if (attributeName != null) {
						boolean finded = Boolean.FALSE;
						for (Element el : mlist) {
							String as = el.attributeValue(attributeName);
							if (as != null && as.equals(attributeValue)) {
								memberElm = el;
								finded = Boolean.TRUE;
								break;
							}
						}
						if (!finded)
							throw new RuntimeException("XML attribute ["
									+ attributeValue + "]" + " not exists error");
					} else {

						// A plain segment must match exactly one child: two or more throw "XML
						// path not unique error", and none throws "XML node path error".
						if (mlist.size() != 1)
							if (mlist.size() > 1)
								throw new RuntimeException(
										"XML path not unique error");
							else
								throw new RuntimeException("XML node path error");
						memberElm = mlist.get(0);
					}
				}
			}
		} catch (DocumentException ex) {
			throw new RuntimeException("XML node path error"
					+ ex.toString());
		} catch (UnsupportedEncodingException e) {
		}

		return memberElm;
	}

	/**
	 * Opens the file, delegates to the stream version, and closes the stream in finally; a missing
	 * path or a directory throws before anything is read.
	 */
	private Element loadXMLNode(String fileName, String xmlPath) {
		if (!xmlPath.startsWith("/"))
			throw new RuntimeException("XML" + " have not root node error");

		File f = new File(fileName);
		Element re = null;
		if (!f.exists() || !f.isFile())
			throw new RuntimeException("XML file not exists error");
		InputStream stream = null;
		try {
			stream = new FileInputStream(f);
			re = loadXMLNode(stream, xmlPath);
		} catch (FileNotFoundException e) {
			re = null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
		return re;
	}

	/**
	 * Id is required and becomes the step; without it the result is null. Used, Secure, DEBUG,
	 * Kind and ErrorBreak default to 0 when absent and throw NumberFormatException when not
	 * integers. DBType and Type stay null when absent, and the element's trimmed text becomes the
	 * statement.
	 */
	private Action readAction(Element em) {
		Action ac = new Action();
		String id = em.attributeValue("Id");
		if (id == null) {
			ac = null;
		} else {
			ac.setStep(Integer.valueOf(id));
			ac.setName(em.attributeValue("Name"));
			String tempValue = em.attributeValue("Used");
			ac.setUsed(tempValue == null ? 0 : Integer.valueOf(tempValue));
			tempValue = em.attributeValue("Secure");
			ac.setSecure(tempValue == null ? 0 : Integer.valueOf(tempValue));
			tempValue = em.attributeValue("DEBUG");
			ac.setDebug(tempValue == null ? 0 : Integer.valueOf(tempValue));
			tempValue = em.attributeValue("Kind");
			ac.setKind(tempValue == null ? 0 : Integer.valueOf(tempValue));
			tempValue = em.attributeValue("ErrorBreak");
			ac.setErrorBreak(tempValue == null ? 0 : Integer.valueOf(tempValue));
			ac.setDbType(em.attributeValue("DBType"));
			ac.setType(em.attributeValue("Type"));
			ac.setValues(em.getText().trim());
		}
		return ac;
	}

	/**
	 * Returns the map itself, so a later loadActions call clears what an earlier caller holds.
	 */
	public HashMap getActions() {

		return hm;
	}

}
