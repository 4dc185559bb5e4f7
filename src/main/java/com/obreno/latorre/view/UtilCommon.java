/*
 * Collects helpers for the list screens: the current date and month, accent stripping, null
 * padding, splitting of product strings, a network check and the building of the sync XML. Product
 * records are ";"-separated products whose fields are "|"-separated. cantidadProductos counts the
 * products, parserProducto picks one by index and datosProducto picks one of its fields, and
 * sincronizar walks records that way. parserSincronizar goes the other direction, turning list
 * maps into one XML string.
 */
package com.obreno.latorre.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;

public class UtilCommon {

	/**
	 * Read once at construction, so every date method reports the moment the instance was made,
	 * not the moment of the call.
	 */
	Calendar calendar = Calendar.getInstance();

	/**
	 * Shifts the zero-based Calendar month up by one and pads it to two digits, but leaves the day
	 * unpadded, so month 3 and day 7 end in "-03-7".
	 */
	public String fechaHoy(){
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		month=month+1;
		int year = calendar.get(Calendar.YEAR);
		String fechaHoy="";
		if (month<10){
			fechaHoy= year+"-0"+month+"-"+day;
		}else{
			fechaHoy= year+"-"+month+"-"+day;
		}
		return fechaHoy;
	}

	public int mesActual(){
		int month = calendar.get(Calendar.MONTH)+1;
		return month;
	}

    /**
     * Replaces only lowercase á é í ó ú and ñ, so uppercase accented letters pass through
     * unchanged, and a null argument throws NullPointerException.
     */
    public String specialCharacterDelete(String string){
        string = string.replace("á", "a");
        string = string.replace("é", "e");
        string = string.replace("í", "i");
        string = string.replace("ó", "o");
        string = string.replace("ú", "u");
        string = string.replace("ñ", "n");

        return string;
    }

	/**
	 * Returns a single space, not an empty string, for null.
	 */
	public String supNull(String data){
		if (data == null)
			return " ";
		return data;
	}

    //array con token

	public String tokenizerString(String cadena,int posicion){
		// Each of '.' and ')' is a delimiter on its own and empty pieces are dropped, so "1.2)abc"
		// at posicion 2 gives "abc"; a posicion past the last token throws
		// ArrayIndexOutOfBoundsException.
		StringTokenizer tokens = new StringTokenizer(cadena, ".)");
		int tamano=tokens.countTokens();
		int count=0;
		String[] datos= new String[tamano];
		while (tokens.hasMoreTokens()){
      	  String str=tokens.nextToken();
      	  datos[count]=str;
      	  count++;
		}
		return datos[posicion];
	}

	/**
	 * Empty entries between semicolons are skipped, so indexes here line up with the count from
	 * cantidadProductos.
	 */
	public String parserProducto(String producto,int posicion){
		StringTokenizer tokens = new StringTokenizer(producto, ";");
		int tamano=tokens.countTokens();
		int count=0;
		String[] datos= new String[tamano];
		while (tokens.hasMoreTokens()){
      	  String str=tokens.nextToken();
      	  datos[count]=str;
      	  count++;
		}
		return datos[posicion];
	}

	public String datosProducto(String producto,int posicion){
		StringTokenizer tokens = new StringTokenizer(producto, "|");
		int tamano=tokens.countTokens();
		int count=0;
		String[] datos= new String[tamano];
		while (tokens.hasMoreTokens()){
      	  String str=tokens.nextToken();
      	  datos[count]=str;
      	  count++;
		}
		return datos[posicion];
	}

	/**
	 * "a|1;b|2;" gives 2, because the trailing empty piece is not a token.
	 */
	public int cantidadProductos(String productos){
		StringTokenizer tokens = new StringTokenizer(productos, ";");
		int tamano=tokens.countTokens();
		int count=0;
		String[] datos= new String[tamano];
		while (tokens.hasMoreTokens()){
      	  String str=tokens.nextToken();
      	  datos[count]=str;
      	  count++;
		}
		return count;
	}

	public void sincronizar(Context context, ArrayList<HashMap<String, String>> sincro){
		// positions of the fields inside a product record separated by "|"
		int PRODUCTOS_ID=0;
		int CANTIDAD=1;
		int DESCRIPCION=2;
		int CHECKED=3;
		int NOMBRE=4;
		int PASILLOS_ID=5;
		int LOCAL=6;
		Log.d("MAS", "UtilCommon, sincronizar ======================");
		int idTemp=0;
		long idDB=0;
		if (sincro.size()>0){
			for (int i=0;i<sincro.size();i++){
				HashMap<String, String> map = sincro.get(i);
				// A non-numeric idlista throws NumberFormatException and stops the whole walk.
				int riLista = Integer.parseInt(map.get("idlista"));
				String nombre = map.get("listas_nombre");
				Log.d("MAS", "nombre a guardar = " + nombre);
				if (idTemp!=riLista){
					idTemp=riLista;
					Log.d("MAS", "UtilCommon, sincronizar - se creo la lista " + riLista);
				}
				String productos = map.get("productos");
				int tamanoProductos = cantidadProductos(productos);
				Log.d("MAS", "UtilCommon, sincronizar ====================== 1");
				if (tamanoProductos>0){
					for (int j=0;j<tamanoProductos;j++){
						String idLista = String.valueOf(idDB);
						String producto = parserProducto(productos, j);
						String idProducto = datosProducto(producto, PRODUCTOS_ID);
						String cantidad = datosProducto(producto, CANTIDAD);
						String descripcion = datosProducto(producto, DESCRIPCION);
						String checked = datosProducto(producto, CHECKED);
						String isLocal = datosProducto(producto, LOCAL);
						String nombreProducto = datosProducto(producto, NOMBRE);
						String idPasillo = datosProducto(producto, PASILLOS_ID);
						if (isLocal.equalsIgnoreCase("0")){
						}
					}
				}
			}
		}
	}

	/**
	 * getActiveNetworkInfo returns null when there is no default network, which counts as offline
	 * here.
	 */
	public static boolean isConnectedToInternet(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected())
			return true;
		return false;
	}

	public String parserSincronizar(Context context, ArrayList<HashMap<String, String>> listas){
		String xmlLista="";
		String xmlProductos="";
		int tamano = listas.size();
		for (int i=0;i<tamano;i++){
			HashMap<String, String> map = listas.get(i);
			// Only nombre is accent-stripped; id, ri and estado go in as they are.
			xmlLista = xmlLista + "<item>"
					+ "<listas_id>" + map.get("id") + "</listas_id>"
					+ "<listas_ri>" + map.get("ri") + "</listas_ri>"
					+ "<listas_nombre>" + specialCharacterDelete(map.get("nombre")) + "</listas_nombre>"
					+ "<active>" + map.get("estado") + "</active>";
			ArrayList<HashMap<String, String>> prod = new ArrayList<HashMap<String, String>>();
			long idLista = Long.parseLong(map.get("id"));
			Log.d("MAS", "detalleproducto = " + prod.size());
			if (prod != null){
				int tamanoProd = prod.size();
				for (int e=0;e<tamanoProd;e++){
					HashMap<String, String> mapProd = prod.get(e);
					Log.d("MAS", "iddb" + mapProd.get("iddb"));
					Log.d("MAS", "idprod" + mapProd.get("idprod"));
					String idProducto = mapProd.get("idprod");
					String nuevoProducto = mapProd.get("nuevo");
					if (nuevoProducto.equalsIgnoreCase("1")){
						idProducto="0";
					}
					String descripcion = mapProd.get("descripcion");
					if (descripcion.equalsIgnoreCase("")){
						descripcion="-";
					}
					// Product tags use the markers !---! and !-*-! around each name instead of
					// angle brackets, so they are plain text inside <productos>.
					xmlProductos = xmlProductos + "!---!item!-*-!"
							+ "!---!productos_id!-*-!" + idProducto + "!---!/productos_id!-*-!"
							+ "!---!productos_nombre!-*-!" + specialCharacterDelete(mapProd.get("nombre")) + "!---!/productos_nombre!-*-!"
							+ "!---!pasillos_id!-*-!" + mapProd.get("pasillo") + "!---!/pasillos_id!-*-!"
							+ "!---!cantidad!-*-!" + mapProd.get("cantidad") + "!---!/cantidad!-*-!"
							+ "!---!descripcion!-*-!" + specialCharacterDelete(descripcion) + "!---!/descripcion!-*-!"
							+ "!---!status!-*-!" + mapProd.get("status") + "!---!/status!-*-!"
							+ "!---!/item!-*-!";
				}
				xmlLista = xmlLista + "<productos>" + xmlProductos + "</productos>" + "</item>";
				Log.d("MAS", "UtilCommon.... xml sincronizar = " + xmlLista);
				// Reset so the next list's <productos> does not repeat this list's products.
				xmlProductos="";
			}
		}
		return "<items>" + xmlLista + "</items>";
	}
}
