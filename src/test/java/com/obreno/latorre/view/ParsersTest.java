/*
 * Feeds each XML parser a one-item document from a temporary file and compares the parsed list
 * with expected maps. Map equality ignores the map class, so Map.of matches a HashMap.
 */
package com.obreno.latorre.view;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParsersTest extends Pruebas {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/**
	 * Wraps item in <items><item> and returns a file: URI, which the parsers read as their source.
	 */
	String xml(String item) throws Exception {
		File f = carpeta.newFile();
		Files.writeString(f.toPath(), "<items><item>" + item + "</item></items>");
		return f.toURI().toString();
	}

	@Test
	public void promocionesSinImagen() throws Exception {
		List<HashMap<String, String>> r = new XMLParserPromociones(
				xml("<id>4</id><titulo>Carnes</titulo><imagen></imagen><descripcion>2x1</descripcion>")).parse();
		// The empty imagen element leaves no imagen key.
		assertEquals(List.of(Map.of("id", "4", "titulo", "Carnes", "descripcion", "2x1")), r);
	}

	@Test
	public void ubicacionesSinTelefono() throws Exception {
		List<HashMap<String, String>> r = new XMLParserUbicaciones(xml("<id>9</id><nombre>Norte</nombre><descripcion>otra</descripcion>"
				+ "<lat>14.6</lat><lng>-90.5</lng><direccion>Calle 1</direccion><telefono/><horario>8 a 20</horario>")).parse();
		String nl = System.lineSeparator();
		// lng comes out as lon, and the empty telefono is dropped. descripcion is rebuilt from
		// direccion and horario with the platform line separator, replacing the sent text.
		assertEquals(List.of(Map.of("id", "9", "nombre", "Norte", "lat", "14.6", "lon", "-90.5", "direccion", "Calle 1",
				"horario", "8 a 20", "descripcion", nl + "Dirección: Calle 1" + nl + "Horario: 8 a 20")), r);
	}

	@Test
	public void listasSinFechaVisible() throws Exception {
		List<HashMap<String, String>> r = new XMLParserListas(xml("<id>3</id><nombre>Semana</nombre><fecha_creacion>2026-01-02 10:00:00"
				+ "</fecha_creacion><fecha_creacion_display></fecha_creacion_display><total_productos>5</total_productos>")).parse();
		// The empty display date is dropped, and total_productos is renamed cantidad.
		assertEquals(List.of(Map.of("id", "3", "nombre", "Semana", "fecha_creacion", "2026-01-02 10:00:00", "cantidad", "5")), r);
	}
}
