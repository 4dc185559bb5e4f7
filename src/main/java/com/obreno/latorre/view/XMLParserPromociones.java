/*
 * Downloads a promotions feed from the address given at construction and maps the id, titulo,
 * imagen and descripcion children of each <item>, matched in any letter case, to keys of the same
 * names. The id, titulo and descripcion values are logged. A field that cannot be read is logged
 * and left out; a network or parse failure is rethrown as RuntimeException.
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

@SuppressWarnings("deprecation")
public class XMLParserPromociones {

	private URL url;

	/**
	 * On a malformed address url stays null, and parse() throws later.
	 */
	public XMLParserPromociones(String url) {
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A blocking network read, so it must run off the main thread; <item> elements at any depth
	 * are collected.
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

						if (nodeName.equalsIgnoreCase("id")) {
							// An empty element throws NullPointerException here, and the catch
							// below turns that into a missing key.
							String id = dato.getFirstChild().getNodeValue();
							map.put("id", id);
							Log.d("MAS",
									"xml parser promociones = "
											+ dato.getFirstChild()
													.getNodeValue());
						} else if (nodeName.equalsIgnoreCase("titulo")) {
							String titulo = dato.getFirstChild().getNodeValue();
							map.put("titulo", titulo);
							Log.d("MAS",
									"xml parser promociones = "
											+ dato.getFirstChild()
													.getNodeValue());
						} else if (nodeName.equalsIgnoreCase("imagen")) {

							String imagen = dato.getFirstChild().getNodeValue();

							map.put("imagen", imagen);
						} else if (nodeName.equalsIgnoreCase("descripcion")) {
							String descripcion = dato.getFirstChild().getNodeValue();
							map.put("descripcion", descripcion);
							Log.d("MAS",
									"xml parser promociones = "
											+ dato.getFirstChild()
													.getNodeValue());
						}
					} catch (Exception e) {
						// Nothing follows in the loop body, so logging here goes straight on to
						// the next child.
						Log.d("MAS", "exception promociones");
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
