// Stand-in for the shop chain's web services (/mobile_app/webservices/*.php) and their images, and for the Facebook sign-in's
// profile pictures (graph.facebook.com/<fb_id>/picture), for local development and tests: a small re-implementation, not the real service.
// Start from the project's root: java stubs/backend/Backend.java [httpPort httpsPort]   (or -Dbackend.http=8080 -Dbackend.https=8443; default 80/443; -Dbackend.dir=stubs/backend)
// Seed data: datos.txt beside this file (format described in its header). State lives in memory only; writes are lost on exit.
// Keystores were made in stubs/backend with:
//   keytool -genkeypair -keystore backend.p12 -storetype PKCS12 -storepass cambiame -alias backend -keyalg RSA -keysize 2048 -validity 7300 \
//     -dname "CN=www.store-app.example" -ext "SAN=dns:www.store-app.example,dns:www.market.example,dns:market.example,dns:graph.facebook.com,dns:www.shop.example,dns:www.shop-chain.example"
//   keytool -exportcert -keystore backend.p12 -storepass cambiame -alias backend -file backend.crt
//   keytool -importcert -noprompt -keystore confianza.p12 -storetype PKCS12 -storepass cambiame -alias backend -file backend.crt && rm backend.crt
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public class Backend {
	static final Map<String, String[]> ESQUEMA = new HashMap<>();
	static final Map<String, List<Map<String, String>>> DB = new HashMap<>();
	static final Map<String, Integer> ULTIMO = new HashMap<>();
	static final DateTimeFormatter SQL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static {
		for (String s : new String[] { "promocion|id|titulo|imagen|descripcion",
				"ubicacion|id|nombre|descripcion|lat|lng|direccion|telefono|horario", "categoria|id|nombre", "pasillo|id|nombre",
				"producto|id|nombre|imagen|idpasillo|descripcion", "usuario|id|fb_id|first_name|last_name|email",
				"meta|fbusers_id|meta_key|meta_value", "lista|id|fbusers_id|nombre|fecha_creacion",
				"listaprod|fbusers_listas_id|productos_id|cantidad|descripcion|checked", "checkin|id|fbusers_id|ubicaciones_id|fecha",
				"contacto|id|fbusers_id|nombre|email|mensaje|contacto_categorias_id",
				"existencia|id|fbusers_id|nombre|email|comentario|producto|descripcion|unidades|ubicaciones_id" }) {
			String[] c = s.split("\\|");
			ESQUEMA.put(c[0], Arrays.copyOfRange(c, 1, c.length));
			DB.put(c[0], new ArrayList<>());
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		String dir = System.getProperty("backend.dir", Files.isDirectory(Path.of("stubs/backend")) ? "stubs/backend" : ".");
		int http = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.http", "80"));
		int https = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("backend.https", "443"));
		for (String l : Files.readAllLines(Path.of(dir, "datos.txt"), StandardCharsets.UTF_8)) {
			if (l.isBlank() || l.startsWith("#")) continue;
			String[] v = l.split("\\|", -1);
			if (!ESQUEMA.containsKey(v[0])) throw new IllegalArgumentException("datos.txt: tabla desconocida: " + l);
			insertar(v[0], Arrays.copyOfRange(v, 1, v.length));
		}
		char[] clave = "cambiame".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Path.of(dir, "backend.p12"))) { ks.load(in, clave); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, clave);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpServer s1 = HttpServer.create(new InetSocketAddress("127.0.0.1", http), 0);
		HttpsServer s2 = HttpsServer.create(new InetSocketAddress("127.0.0.1", https), 0);
		s2.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { s1, s2 }) { s.createContext("/", Backend::atender); s.start(); }
		System.out.println("backend listo");
	}

	// ---- almacenamiento en memoria: tablas de filas (campo -> valor) ----
	static List<Map<String, String>> t(String tabla) { return DB.get(tabla); }

	static Map<String, String> insertar(String tabla, String... v) {
		String[] c = ESQUEMA.get(tabla);
		Map<String, String> f = new LinkedHashMap<>();
		for (int i = 0; i < c.length; i++) f.put(c[i], i < v.length && v[i] != null ? v[i] : "");
		if (c[0].equals("id")) { // ids nuevos siguen al mayor visto en la tabla, sin reutilizar los borrados
			if (f.get("id").isEmpty()) f.put("id", String.valueOf(ULTIMO.getOrDefault(tabla, 0) + 1));
			ULTIMO.merge(tabla, Integer.parseInt(f.get("id")), Math::max);
		}
		t(tabla).add(f);
		return f;
	}

	static Map<String, String> nuevo(String tabla, Map<String, String> p) { // fila desde parámetros con el mismo nombre; id nuevo
		String[] c = ESQUEMA.get(tabla), v = new String[c.length];
		for (int i = 0; i < c.length; i++) v[i] = c[i].equals("id") ? null : p.get(c[i]);
		return insertar(tabla, v);
	}

	static List<Map<String, String>> donde(String tabla, String campo, String valor) {
		List<Map<String, String>> r = new ArrayList<>();
		for (Map<String, String> f : t(tabla)) if (f.get(campo).equals(valor == null ? "" : valor.trim())) r.add(f);
		return r;
	}

	static Map<String, String> uno(String tabla, String campo, String valor) {
		List<Map<String, String>> r = donde(tabla, campo, valor);
		return r.isEmpty() ? null : r.get(0);
	}

	static Map<String, String> fila(String... kv) {
		Map<String, String> f = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) f.put(kv[i], kv[i + 1]);
		return f;
	}

	static boolean vacio(Map<String, String> p, String... campos) {
		for (String c : campos) if (p.getOrDefault(c, "").isBlank()) return true;
		return false;
	}

	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	static String xml(List<Map<String, String>> filas, String... campos) {
		StringBuilder b = new StringBuilder("<items>");
		for (Map<String, String> f : filas) {
			b.append("<item>");
			for (String c : campos.length > 0 ? Arrays.asList(campos) : f.keySet())
				b.append('<').append(c).append('>').append(esc(f.getOrDefault(c, ""))).append("</").append(c).append('>');
			b.append("</item>");
		}
		return b.append("</items>").toString();
	}

	static String fecha(String sql, String patron) { return LocalDateTime.parse(sql, SQL).format(DateTimeFormatter.ofPattern(patron)); }

	static String ahora() { return LocalDateTime.now().format(SQL); }

	// ---- servicios: archivo .php + requestID; null = 404 ----
	static String servicio(String php, String accion, Map<String, String> p) {
		Map<String, String> usuario = uno("usuario", "id", p.get("fbusers_id")), lista = uno("lista", "id", p.get("fbusers_listas_id"));
		switch (php + "?" + accion) {
		case "promocionesCRUD.php?list": return xml(t("promocion"), "id", "titulo", "imagen", "descripcion");
		case "promocionesCRUD.php?getHomePromo": return xml(t("promocion").subList(0, Math.min(1, t("promocion").size())), "imagen");
		case "ubicacionesCRUD.php?list": return xml(t("ubicacion"));
		case "contacto_categoriasCRUD.php?list": return xml(t("categoria"));
		case "pasillosCRUD.php?list": return xml(t("pasillo"));
		case "productosCRUD.php?list": return xml(t("producto"), "id", "nombre", "imagen", "idpasillo");
		case "productosCRUD.php?create": {
			if (vacio(p, "nombre")) return "result=false&insert_id=0";
			String pasillo = uno("pasillo", "id", p.get("pasillos_id")) != null ? p.get("pasillos_id").trim() : t("pasillo").get(0).get("id");
			return "result=true&insert_id=" + insertar("producto", null, p.get("nombre"), "productos/nuevo.png", pasillo, p.get("descripcion")).get("id");
		}
		case "contacto_registrosCRUD.php?create":
			if (vacio(p, "nombre", "email", "mensaje")) return "result=false";
			nuevo("contacto", p);
			return "result=true";
		case "existenciasCRUD.php?create":
			if (vacio(p, "nombre", "email", "comentario")) return "result=false";
			nuevo("existencia", p);
			return "result=true";
		case "fbusersCRUD.php?login": {
			Map<String, String> u = uno("usuario", "fb_id", p.getOrDefault("fb_id", ""));
			if (u == null) u = nuevo("usuario", p);
			return "fbusers_id=" + u.get("id") + "&registrado=" + (donde("meta", "fbusers_id", u.get("id")).isEmpty() ? 0 : 1);
		}
		case "fbusers_metaCRUD.php?read_user_metas": return xml(donde("meta", "fbusers_id", p.get("fbusers_id")), "meta_key", "meta_value");
		case "fbusers_metaCRUD.php?update_metas":
		case "fbusers_metaCRUD.php?create_metas":
			if (usuario == null || vacio(p, "nombre", "email", "fecha_nacimiento")) return "result=false";
			for (String k : new String[] { "nombre", "apellido", "fecha_nacimiento", "email", "telefono", "dpi", "nit" }) {
				if (!p.containsKey(k)) continue;
				Map<String, String> m = null;
				for (Map<String, String> o : donde("meta", "fbusers_id", usuario.get("id"))) if (o.get("meta_key").equals(k)) m = o;
				if (m == null) insertar("meta", usuario.get("id"), k, p.get(k));
				else m.put("meta_value", p.get(k));
			}
			return "result=true";
		case "fbusers_checkinCRUD.php?list_by_user": {
			List<Map<String, String>> r = new ArrayList<>();
			for (Map<String, String> c : donde("checkin", "fbusers_id", p.get("fbusers_id"))) {
				Map<String, String> u = uno("ubicacion", "id", c.get("ubicaciones_id"));
				r.add(0, fila("id", c.get("id"), "nombre", u == null ? "" : u.get("nombre"), "fecha_display", fecha(c.get("fecha"), "dd/MM/yyyy HH:mm"),
						"direccion", u == null ? "" : u.get("direccion")));
			}
			return xml(r);
		}
		case "fbusers_checkinCRUD.php?create":
			if (usuario == null || uno("ubicacion", "id", p.get("ubicaciones_id")) == null) return "result=false";
			insertar("checkin", null, usuario.get("id"), p.get("ubicaciones_id").trim(), ahora());
			return "result=true";
		case "fbusers_listasCRUD.php?list": {
			List<Map<String, String>> r = new ArrayList<>();
			for (Map<String, String> l : donde("lista", "fbusers_id", p.get("fbusers_id")))
				r.add(fila("id", l.get("id"), "nombre", l.get("nombre"), "fecha_creacion", l.get("fecha_creacion"),
						"fecha_creacion_display", fecha(l.get("fecha_creacion"), "dd/MM/yyyy"),
						"total_productos", String.valueOf(donde("listaprod", "fbusers_listas_id", l.get("id")).size())));
			return xml(r);
		}
		case "fbusers_listasCRUD.php?create": {
			if (vacio(p, "nombre")) return "result=false&insert_id=0";
			Map<String, String> l = nuevo("lista", p);
			l.put("fecha_creacion", ahora());
			return "result=true&insert_id=" + l.get("id");
		}
		case "fbusers_listasCRUD.php?limpiar":
		case "fbusers_listasCRUD.php?delete":
			if (lista == null) return "result=false";
			t("listaprod").removeIf(lp -> lp.get("fbusers_listas_id").equals(lista.get("id")));
			if (accion.equals("delete")) t("lista").remove(lista);
			return "result=true";
		case "fbusers_listasCRUD.php?read": {
			if (lista == null) return "<items></items>";
			StringJoiner rs = new StringJoiner(";");
			for (Map<String, String> lp : donde("listaprod", "fbusers_listas_id", lista.get("id"))) {
				Map<String, String> pr = uno("producto", "id", lp.get("productos_id"));
				rs.add(String.join("|", lp.get("productos_id"), lp.get("cantidad"), lp.get("descripcion").isEmpty() ? "-" : lp.get("descripcion"),
						lp.get("checked"), pr == null ? "" : pr.get("nombre"), pr == null ? "0" : pr.get("idpasillo"), "0"));
			}
			return xml(List.of(fila("idlista", lista.get("id"), "listas_nombre", lista.get("nombre"), "productos", rs.toString())));
		}
		case "fbusers_listasCRUD.php?save":
			if (lista == null) return "result=false";
			t("listaprod").removeIf(lp -> lp.get("fbusers_listas_id").equals(lista.get("id")));
			for (String rec : p.getOrDefault("productos", "").split(";")) {
				String[] f = rec.split("\\|", -1);
				if (rec.isBlank() || f.length < 4 || uno("producto", "id", f[0]) == null) continue; // registro vacío, corto o de producto desconocido
				insertar("listaprod", lista.get("id"), f[0].trim(), f[1].trim(), f[2].trim().equals("-") ? "" : f[2].trim(), f[3].trim());
			}
			return "result=true";
		}
		return null;
	}

	// ---- HTTP ----
	static synchronized void atender(HttpExchange x) throws IOException {
		int codigo = 200;
		String tipo = "text/plain; charset=UTF-8", ruta = x.getRequestURI().getPath(), accion = "";
		byte[] cuerpo;
		try {
			Map<String, String> p = new HashMap<>();
			params(x.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, p);
			// a form without a charset is ISO-8859-1, as HttpClient's UrlEncodedFormEntity sends it
			String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
			params(new String(x.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII), ct.contains("charset=utf-8") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1, p);
			accion = p.getOrDefault("requestID", "");
			String r = null;
			byte[] png = null;
			if (ruta.startsWith("/mobile_app/webservices/")) r = servicio(ruta.substring(24), accion, p);
			else if (ruta.startsWith("/mobile_app/") && ruta.endsWith(".png")) png = png(ruta);
			else if (ruta.matches("/[^/]+/picture")) png = png(ruta); // foto de perfil del usuario de Facebook
			if (png != null) { tipo = "image/png"; cuerpo = png; }
			else if (r == null) { codigo = 404; cuerpo = "no encontrado".getBytes(StandardCharsets.UTF_8); }
			else {
				if (r.startsWith("<")) tipo = "text/xml; charset=UTF-8";
				cuerpo = r.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			codigo = 500;
			cuerpo = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		System.err.println(x.getRequestMethod() + " " + ruta + " " + accion + " -> " + codigo);
		x.getResponseHeaders().set("Content-Type", tipo);
		boolean head = x.getRequestMethod().equals("HEAD");
		x.sendResponseHeaders(codigo, head ? -1 : cuerpo.length);
		if (!head) x.getResponseBody().write(cuerpo);
		x.close();
	}

	/**
	 * Every image, product and promotion pictures as well as the
	 * graph.facebook.com/<fb_id>/picture profile pictures, comes back as a 64x64 PNG of one flat
	 * color, taken from the low 24 bits of the path's hash, so the same path always gives the same
	 * square. The Facebook Graph API instead serves the user's real profile photo.
	 */
	static byte[] png(String ruta) throws IOException { // 64x64 de un color sacado del hash de la ruta
		BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = im.getGraphics();
		g.setColor(new Color(ruta.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(im, "png", o);
		return o.toByteArray();
	}

	static void params(String s, java.nio.charset.Charset cs, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String par : s.split("&")) {
			if (par.isEmpty()) continue;
			int i = par.indexOf('=');
			String k = i < 0 ? par : par.substring(0, i), v = i < 0 ? "" : par.substring(i + 1);
			p.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
		}
	}
}
