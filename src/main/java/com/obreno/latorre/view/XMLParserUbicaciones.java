/*
 * Downloads a list of locations and maps each <item> to id, nombre, lat and lon, plus direccion,
 * telefono and horario. Those last three are also joined into one labelled text stored under
 * "descripcion". The feed's own descripcion element is not read, so that key always holds the
 * joined text. A field that cannot be read is skipped, and a network or parse error becomes
 * RuntimeException.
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
public class XMLParserUbicaciones
{

	private URL url;

	/**
	 * A malformed address leaves url null, so parse() throws later.
	 */
	public XMLParserUbicaciones(String url) {
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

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
				// Reset for each item, so one location's text never carries into the next.
				String descripcion = "";
				for (int j = 0; j < datos.getLength(); j++) {
					try {
						Node dato = datos.item(j);
						String nodeName = (dato.getNodeName());

						if (nodeName.equalsIgnoreCase("id")) {

							String id = dato.getFirstChild().getNodeValue();
							map.put("id", id);
						}

						else if (nodeName.equalsIgnoreCase("nombre")) {
							String nombre = dato.getFirstChild().getNodeValue();
							map.put("nombre", nombre);

						}

						else if (nodeName.equalsIgnoreCase("descripcion")) {

						}

						else if (nodeName.equalsIgnoreCase("lat")) {

							String lat = dato.getFirstChild().getNodeValue();

							map.put("lat", lat);
						}

						else if (nodeName.equalsIgnoreCase("lng")) {

							// The feed's lng tag is stored under the key "lon".
							String lon = dato.getFirstChild().getNodeValue();

							map.put("lon", lon);
						}
						// These three checks are separate ifs and match exact case only. Each adds
						// a line break and a label in document order, so direccion then telefono
						// gives a line break, "Dirección: …", another line break, then "Teléfono:
						// …".
						if (nodeName.equals("direccion")) {
							String direccion_temp = dato.getFirstChild()
									.getNodeValue();
							descripcion += System.getProperty("line.separator")
									+ "Dirección: " + direccion_temp;

							map.put("direccion", direccion_temp);
						}

						if (nodeName.equals("telefono")) {
							String telefono_temp = dato.getFirstChild()
									.getNodeValue();

							descripcion += System.getProperty("line.separator")
									+ "Teléfono: " + telefono_temp;
							map.put("telefono", telefono_temp);
						}

						if (nodeName.equals("horario")) {

							String horario_temp = dato.getFirstChild()
									.getNodeValue();
							descripcion += System.getProperty("line.separator")
									+ "Horario: " + horario_temp;
							map.put("horario", horario_temp);
						}
					} catch (Exception e) {
						continue;
					}
				}
				// Stored even when empty, so every map has this key.
				map.put("descripcion", descripcion);
				items.add(map);
			}

		} catch (Exception e) {
			Log.d("MAS", "Problema en XMLP = " + e);
			throw new RuntimeException(e);
		}
		return items;
	}
}
