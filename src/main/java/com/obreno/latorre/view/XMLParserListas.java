/*
 * Downloads an XML feed from the address given at construction and turns each <item> element into
 * a map of its known child fields. A network or parse failure is logged and rethrown as
 * RuntimeException, while a single unreadable field is just left out of its map.
 */
package com.obreno.latorre.view;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLParserListas {

	private URL url;

	/**
	 * A malformed address is only printed and url stays null, so parse() then fails with a
	 * RuntimeException.
	 */
	public XMLParserListas(String url) {
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a blocking connection, so on Android it must run off the main thread.
	 * getElementsByTagName also collects <item> elements nested at any depth.
	 */
	public ArrayList<HashMap<String, String>> parse() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// refuse DOCTYPE declarations so no external entities get resolved
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		DocumentBuilder db;
		Document doc;
		NodeList itemlist = null;
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		try {
			db = dbf.newDocumentBuilder();
			doc = db.parse(url.openConnection().getInputStream());
			itemlist = doc.getDocumentElement().getElementsByTagName("item");
			Log.d("MAS", "tamano items = " + itemlist.getLength());
			for (int i = 0; i < itemlist.getLength(); i++) {

				HashMap<String, String> map = new HashMap<String, String>();
				Node item = itemlist.item(i);
				NodeList datos = item.getChildNodes();

				for (int j = 0; j < datos.getLength(); j++) {
					try {
						Node dato = datos.item(j);
						String nodeName = (dato.getNodeName());

						// id and nombre match in any letter case, the date tags and
						// total_productos only exactly; total_productos is stored under
						// "cantidad".
						if (nodeName.equalsIgnoreCase("id")) {
							String id = dato.getFirstChild().getNodeValue();
							map.put("id", id);
						} else if (nodeName.equalsIgnoreCase("nombre")) {
							String nombre = dato.getFirstChild().getNodeValue();
							map.put("nombre", nombre);
						} else if (nodeName.equals("fecha_creacion")) {
							String fecha_creacion = dato.getFirstChild()
									.getNodeValue();

							map.put("fecha_creacion", fecha_creacion);
						} else if (nodeName.equals("fecha_creacion_display")) {

							String fecha_creacion_display = dato
									.getFirstChild().getNodeValue();

							map.put("fecha_creacion_display",
									fecha_creacion_display);
						}
						else if (nodeName.equals("total_productos")) {

							String total_productos = dato
									.getFirstChild().getNodeValue();

							map.put("cantidad",
									total_productos);
						}
					} catch (Exception e) {
						// An element with no child makes getFirstChild() null, and the exception
						// skips only that field. Whitespace text nodes also reach the name checks
						// but match none.
						continue;
					}
				}
				items.add(map);
			}

		} catch (Exception e) {
			Log.d("MAS", "Problema en XMLP = " + e);
			throw new RuntimeException(e);
		}
		return items;
	}
}
