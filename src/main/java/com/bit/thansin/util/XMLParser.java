/*
 * getDomElement turns the whole string into a DOM Document, or null when parsing fails. Callers
 * then take elements from it and pass each one, with a tag name, to getValue.
 */
package com.bit.thansin.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * DOM parsing of the XML config: getDomElement builds the document, getValue reads the text of a
 * child element ("" when the element is missing or empty).
 */
public class XMLParser {

    public XMLParser() {
    }

    public Document getDomElement(String xml) {
        Document doc = null;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource source = new InputSource();
            // A StringReader feeds the characters directly, so no byte encoding step is involved.
            source.setCharacterStream(new StringReader(xml));
            doc = builder.parse(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doc;
    }

    public String getValue(Element item, String tag) {
        // getElementsByTagName matches descendants at any depth, in document order. Only the first
        // match is read, and a missing one gives null, which becomes "".
        NodeList nodes = item.getElementsByTagName(tag);
        return getElementValue(nodes.item(0));
    }

    private String getElementValue(Node elem) {
        if (elem != null && elem.hasChildNodes()) {
            StringBuilder value = new StringBuilder();
            for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
                // Text and CDATA children are joined, so <a>x<![CDATA[y]]></a> gives "xy"; text
                // inside nested elements is not included.
                if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                    value.append(child.getNodeValue());
                }
            }
            return value.toString();
        }
        return "";
    }
}
