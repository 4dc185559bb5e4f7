package com.obreno.latorre.view;

import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Generic XML helper: fetch a body, parse it into a DOM and read child element texts.
 */
@SuppressWarnings("deprecation")
public class XMLParser {

	/**
	 * HTTP GET of url; returns the body, or "" on any error (logged). Performs network I/O, so
	 * it must run off the Android main thread (or under a permissive StrictMode policy).
	 */
	public String getXmlFromUrl(String url) {
		String xml = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				xml = EntityUtils.toString(httpEntity, "UTF-8");
			}
		} catch (Exception e) {
			Log.d("DEBUG", "XMLParser: error al obtener " + url + ": " + e);
			xml = "";
		}
		return xml;
	}

	/**
	 * Parses xml into a DOM. Never returns null: on a parse error (or an empty string) it logs
	 * and returns a new empty Document.
	 */
	public Document getDomElement(String xml) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// refuse DOCTYPE declarations so no external entities get resolved
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			Log.d("DEBUG", "XMLParser: " + e);
			throw new RuntimeException(e);
		}
		try {
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml == null ? "" : xml));
			return db.parse(is);
		} catch (Exception e) {
			Log.d("DEBUG", "XMLParser: error al leer el XML: " + e);
			return db.newDocument();
		}
	}

	/**
	 * Text of item's first child element named tag, or "" when there is none or it has no text.
	 */
	public String getValue(Element item, String tag) {
		if (item == null) {
			return "";
		}
		NodeList hijos = item.getChildNodes();
		for (int i = 0; i < hijos.getLength(); i++) {
			Node hijo = hijos.item(i);
			if (hijo.getNodeType() == Node.ELEMENT_NODE && hijo.getNodeName().equals(tag)) {
				return getElementValue(hijo);
			}
		}
		return "";
	}

	private String getElementValue(Node elem) {
		StringBuilder texto = new StringBuilder();
		for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE
					|| child.getNodeType() == Node.CDATA_SECTION_NODE) {
				texto.append(child.getNodeValue());
			}
		}
		return texto.toString();
	}
}
