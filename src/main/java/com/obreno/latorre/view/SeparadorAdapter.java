/*
 * Binds a product catalog, held as a list of string maps, to a ListView. Rows of tipo "pasillo"
 * act as disabled aisle headers; other rows show the product name with check, add and detail
 * icons. Adding a product, either through the add icon or through a pending id left in
 * ListadoProductosActivity.nuevo_producto_to_add_id, marks the row and appends a new product map
 * to the static MiListaActivity.lista_detalle. The detail icon instead opens
 * EditarProductoActivity for a result. The name filter narrows mapList, restores it from mapCopy
 * when the query shrinks, and shows nuevoButton with the query prefilled when nothing matches.
 * myCustomParent is not set by the constructor and must be assigned before any add path runs.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SeparadorAdapter extends BaseAdapter{
	
	/**
	 * Owning listing screen; used for Close(null), for its listaProductos ListView and for its
	 * shared preferences.
	 */
	public ListadoProductosActivity myCustomParent;
    private UtilCommon util = new UtilCommon();
    /**
     * Match count from the last published filter pass.
     */
    public int resultItems = 0;
    /**
     * Length of the last query that narrowed the list; publishResults compares against it to
     * choose between narrowing and widening.
     */
    int contador = 0;
    /**
     * Last published query, copied into the new-product field when nothing matches.
     */
    String stringBusqueda = "";
	private Filter filter;
	
	/**
	 * Shallow copy of the constructor's list: the list is new but the row maps are shared, so
	 * marks made on rows show through it. Widening the filter restores mapList from it.
	 */
	public ArrayList<HashMap<String, String>> mapCopy;
	LinearLayout nuevoButton;
	
	protected Activity activity;
    protected ArrayList<HashMap<String, String>>  mapList;
    /**
     * Last narrowed result stored by publishResults.
     */
    protected ArrayList<HashMap<String, String>>  mapList2;
	
	/**
	 * List id written as "lista" into every product map built here.
	 */
	private long lista=0;
	
	/**
	 * The list passed in becomes mapList directly, so the caller and the adapter share one list
	 * object until filtering replaces it.
	 */
	public SeparadorAdapter(Activity activity, ArrayList<HashMap<String, String>> mapList,long lista,LinearLayout nuevoButton) {
		 this.activity = activity;
		 this.mapList = mapList;
		 this.lista = lista;
		 this.nuevoButton = nuevoButton;
		 mapCopy = (ArrayList<HashMap<String, String>>)mapList.clone();
		Log.d("DEBUG", "SeparadorAdapter");
	}

	@Override
	public int getCount() {
        return mapList.size();
	}

	@Override
	public Object getItem(int position) {
		return mapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Created on first use and then reused, so every filter call goes through one myFilter.
	 */
	public Filter getFilter() {
		if (filter == null) {
			filter = new myFilter(); 
		}
		return filter;
	}
	
	/**
	 * Swaps in newlist only if it is a different object, then invalidates and notifies. Both
	 * notifications fire even when the list is unchanged, which is how the add paths force a
	 * redraw after changing a row in place.
	 */
	public void updateList(ArrayList<HashMap<String, String>> newlist) {
		if (mapList!=newlist) {
			this.mapList = newlist;
		}
	    notifyDataSetInvalidated();
		notifyDataSetChanged();
    } 

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final HashMap<String, String> item = mapList.get(position);
		
View vi = convertView;
        

        // Recycled rows keep the previous row's visibility and click state, so each branch below
        // sets every icon and flag again.
        if (convertView == null) vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_productos, null);
        
        // Any exception while binding, such as a row without "tipo", "vacio" or "marcado", is
        // logged under "MAS", and the row view is still returned partly bound.
        try{


       
       TextView nombre = (TextView) vi.findViewById(R.id.item_productos_nombre);
       final ImageView check = (ImageView) vi.findViewById(R.id.item_productos_cheque);
       final ImageView add = (ImageView) vi.findViewById(R.id.item_productos_add);
       final ImageView viewDetail = (ImageView) vi.findViewById(R.id.item_producto_viewdetail);
       
       
/* Asignamos el nombre del producto */ 
       nombre.setText(item.get("nombre"));

       String tipo = item.get("tipo");
       String vacio = item.get("vacio");

       // Aisle header: grey background when vacio is "1" and lilac otherwise; not clickable, with
       // all icons hidden.
       if( tipo.equalsIgnoreCase("pasillo") ){
    	   
    	    if( vacio.equalsIgnoreCase("1") )
    	    {
            	vi.setBackgroundColor(Color.parseColor("#dfdddd"));
            } else {
            	vi.setBackgroundColor(Color.parseColor("#f5e8f7"));
            }
    	    
	        vi.setClickable(false);
	        vi.setEnabled(false);
    	    
    	    check.setVisibility(View.GONE);
            add.setVisibility(View.GONE);
            viewDetail.setVisibility(View.GONE);
        } else {

        	nombre.setTextColor(Color.BLACK);
        	vi.setClickable(true);
	        vi.setEnabled(true);
	        vi.setBackgroundColor(Color.WHITE);
	        
	        check.setVisibility(View.VISIBLE);
            add.setVisibility(View.GONE);
            viewDetail.setVisibility(View.VISIBLE);
            
            ////// SELECCIONAMOS EL LISTVIEW Y FIJAMOS QUE ITEM MOSTRAR
            // Only once: selecting it on every row draw would pull the list back while it scrolls.
            if (PositionList.getInstancia().getPositionSelect() > -1) {
            	((ListView) parent).setSelection(PositionList.getInstancia().getPositionSelect());
            	PositionList.getInstancia().setPositionSelect(-1);
            }
            
            // SI ESTA MARCADO, MOSTRAMOS GRAN CHECK, SI NO, MOSTRAMOS EL ADD ICON
            if( item.get("marcado").equalsIgnoreCase("1") )
            {
            	check.setVisibility(View.VISIBLE);
            	add.setVisibility(View.GONE);
            }
            else
            {
                check.setVisibility(View.GONE);
                add.setVisibility(View.VISIBLE);
            }
            
    		// verificamos si se esta agregando un producto a la lista
    		if(!ListadoProductosActivity.nuevo_producto_to_add_id.equals("") && item.get("id").equals(ListadoProductosActivity.nuevo_producto_to_add_id))
    		{
    			// id del producto que se agrega
    			ListadoProductosActivity.nuevo_producto_to_add_id = "";
    			// The pending id is cleared just above before anything else. The add therefore
    			// happens on one bind only, even though getView runs again for this row after
    			// updateList.
    			Log.d("DEBUG","============> AGREGAR PRODUCTO =================> "+item.get("id"));
    			
    			Log.d("DEBUG","1 ======> Se agrega un nuevo producto!!!");
    			// no importa que sea de la misma clase porque solamente se encarga de obtener el nombre, cantidad, descripcion y cambiar el estado a 1
    			item.put("marcado", "1");

    			// The row itself records the defaults "-" and "1". The appended map instead takes
    			// its description and quantity from the ListadoProductosActivity statics.
    			item.put("descripcion", "-");
    			item.put("cantidad", "1");
    			Log.d("DEBUG",item.toString());
    			
    			// nuevo producto!
    			final HashMap<String,String> mapProducto = new HashMap<String, String>();
    			mapProducto.put("id", item.get("id")); // idprod = id
    			mapProducto.put("idprod", item.get("id"));
    			mapProducto.put("nombre",  item.get("nombre")); // marcamos el nombre del producto..
    			mapProducto.put("imagen", item.get("imagen"));
    			mapProducto.put("descripcion", ListadoProductosActivity.nuevo_producto_to_add_descripcion);
    			mapProducto.put("cantidad", ListadoProductosActivity.nuevo_producto_to_add_cantidad);
    			// New list entries start with status, marcado and checked at "0"; the marcado set
    			// on the catalog row only drives the icons here.
    			mapProducto.put("status", "0");
    			mapProducto.put("marcado", "0");
    			mapProducto.put("checked", "0");
    			
    			mapProducto.put("tipo", "producto");
    			mapProducto.put("isnuevo", "0");
    			
    			mapProducto.put("lista", String.valueOf(lista));
    			// Both "pasillo" and "idpasillo" carry the row's aisle id.
    			mapProducto.put("pasillo", item.get("idpasillo"));
    			mapProducto.put("idpasillo", item.get("idpasillo"));
	    		mapProducto.put("nombrepasillo", item.get("nombrepasillo"));
	    		
    			// lista_detalle is a static list on MiListaActivity, so the entry reaches that
    			// screen without being passed back.
    			MiListaActivity.lista_detalle.add(mapProducto);

    			updateList(mapList);
    			
    			check.setVisibility(View.VISIBLE);
            	add.setVisibility(View.GONE);
            	
            	// Closing the parent ends the add-from-search flow once the pending product is
            	// stored.
            	myCustomParent.Close(null);
    		}
            
        }
            

        viewDetail.setOnClickListener(new View.OnClickListener() {

        	@SuppressWarnings("unchecked")
			@Override
            public void onClick(View arg0) {
        		
        		// An unmarked row opens the editor with description "-", quantity "1" and marcado
        		// "0". A marked row sends its current description and quantity with marcado "1".
        		// Neither branch adds to lista_detalle; the editor's result comes back under
        		// request code 2.
        		if(!item.get("marcado").equals("1")){
        			final HashMap<String,String> mapProducto = new HashMap<String, String>();
        			mapProducto.put("id", item.get("id"));
        			mapProducto.put("idprod", item.get("id"));
        			mapProducto.put("nombre", item.get("nombre"));
        			mapProducto.put("imagen", item.get("imagen"));
        			
        			mapProducto.put("descripcion", "-");
					mapProducto.put("cantidad", "1");
					
        			mapProducto.put("status", "0");
        			mapProducto.put("marcado", "0");
        			mapProducto.put("checked", "0");

        			mapProducto.put("tipo", "producto");
        			mapProducto.put("isnuevo", "0");
        			mapProducto.put("lista", String.valueOf(lista));
        			mapProducto.put("pasillo", item.get("idpasillo"));
					mapProducto.put("idpasillo", item.get("idpasillo"));
		    		mapProducto.put("nombrepasillo", item.get("nombrepasillo"));
		    		
        			Log.d("DEBUG", mapProducto.toString());
        			
        			Intent intent = new Intent(activity,EditarProductoActivity.class);
            		//////////AGREGADO PARA LA EDICION DEL PRODUCTO
            		item.put("id", item.get("id"));
            		// The catalog row takes MiListaActivity.lista_id as "lista", while the map
            		// sent to the editor carries this adapter's lista field.
            		item.put("lista", MiListaActivity.lista_id+"");
            		
            		intent.putExtra("producto", mapProducto);
        			activity.startActivityForResult(intent,2);
        		        		
        		}
        		else 
        		{
        			final HashMap<String,String> mapProducto = new HashMap<String, String>();
        			mapProducto.put("id", item.get("id"));
        			mapProducto.put("idprod", item.get("id"));
        			mapProducto.put("nombre", item.get("nombre"));
    			
        			mapProducto.put("imagen", item.get("imagen"));
        			mapProducto.put("descripcion", item.get("descripcion"));
    				mapProducto.put("cantidad", item.get("cantidad"));
    			
        			mapProducto.put("marcado", "1");

        			mapProducto.put("tipo", "producto");
        			mapProducto.put("status", "0");
        			mapProducto.put("checked", "0");
        			mapProducto.put("isnuevo", "0");
    			
        			mapProducto.put("lista", String.valueOf(lista));
        			mapProducto.put("pasillo", item.get("idpasillo"));
					mapProducto.put("idpasillo", item.get("idpasillo"));
		    		mapProducto.put("nombrepasillo", item.get("nombrepasillo"));
				
        			Log.d("DEBUG", mapProducto.toString());
        			
        			
        			Intent intent = new Intent(activity,EditarProductoActivity.class);
            		//////////AGREGADO PARA LA EDICION DEL PRODUCTO
        			item.put("id", item.get("id"));
            		item.put("lista", MiListaActivity.lista_id+"");
            		
        			intent.putExtra("producto", mapProducto);
        			activity.startActivityForResult(intent,2);
			}
            }
    	});
         
	         

	        // Marks the row in place and appends a product with quantity "1" and description "-".
	        // It then calls setSelection on listaProductos with the tapped position after
	        // updateList redraws. Unlike the pending path, it does not close the parent.
	        add.setOnClickListener(new View.OnClickListener() {

    			@Override
        		public void onClick(View arg0) {
	        		Log.d("DEBUG","2 ======> Se agrega un nuevo producto!!! "+position);
	    			// no importa que sea de la misma clase porque solamente se encarga de obtener el nombre, cantidad, descripcion y cambiar el estado a 1
	    			item.put("marcado", "1");

	    			item.put("descripcion", "-");
	    			item.put("cantidad", "1");
	    			Log.d("DEBUG",item.toString());
	    			
	    			// nuevo producto!
	    			final HashMap<String,String> mapProducto = new HashMap<String, String>();
	    			mapProducto.put("id", item.get("id")); // idprod = id
	    			mapProducto.put("idprod", item.get("id"));
	    			mapProducto.put("nombre",  item.get("nombre")); // marcamos el nombre del producto..
	    			mapProducto.put("imagen", item.get("imagen"));
	    			mapProducto.put("descripcion", item.get("descripcion"));
	    			mapProducto.put("cantidad", "1");
	    			mapProducto.put("status", "0");
	    			mapProducto.put("marcado", "0");
	    			mapProducto.put("checked", "0");
	    			
	    			mapProducto.put("tipo", "producto");
	    			mapProducto.put("isnuevo", "0");
	    			
	    			mapProducto.put("lista", String.valueOf(lista));
	    			mapProducto.put("pasillo", item.get("idpasillo"));
	    			mapProducto.put("idpasillo", item.get("idpasillo"));
		    		mapProducto.put("nombrepasillo", item.get("nombrepasillo"));
	    			
	    			
	    			MiListaActivity.lista_detalle.add(mapProducto);

	    			updateList(mapList);
	    			check.setVisibility(View.VISIBLE);
	            	add.setVisibility(View.GONE);
	            	
	            	myCustomParent.listaProductos.setSelection(position);
	            	
	    		}
	         });
	         
	         vi.setOnClickListener(new View.OnClickListener() {

	 			@Override
	 			public void onClick(View arg0) { 			
		     }
		 }); 
		 
		 
        }catch (Exception e) {
        Log.d("MAS", e.toString());
        
        }
        
        return vi;
	}
	
	

	
	/**
	 * Adds a product found by id with no catalog row. The name comes from MiListaActivity's
	 * catalog, just refilled. Description and quantity come from the ListadoProductosActivity
	 * statics, not from the parameters. Only "idprod" is set, no "id". The aisle is
	 * last_pasillo_id from "MyPrefs", or "" if none is stored.
	 */
	public void addProductoToLista(String nuevo_producto_to_add_id,String nuevo_producto_to_add_cantidad,String nuevo_producto_to_add_descripcion)
	{
		Log.d("DEBUG","------------> separadorAdapter.notifyDataSetChanged();");
		
		// nuevo producto!
		final HashMap<String,String> mapProducto = new HashMap<String, String>();
		mapProducto.put("idprod", nuevo_producto_to_add_id); // idprod = id
		String nombre = nuevo_producto_to_add_descripcion;
		// Scans the whole catalog and keeps the last match. With no match, the name stays the
		// description parameter; for example, an id absent from productos gives an entry named
		// after nuevo_producto_to_add_descripcion.
		for (HashMap<String, String> producto : MiListaActivity.productos) {
			if (nuevo_producto_to_add_id.equals(producto.get("id"))) {
				nombre = producto.get("nombre");
			}
		}
		mapProducto.put("nombre", nombre); // marcamos el nombre del producto..
		mapProducto.put("imagen", "");
		mapProducto.put("descripcion", ListadoProductosActivity.nuevo_producto_to_add_descripcion);
		mapProducto.put("cantidad", ListadoProductosActivity.nuevo_producto_to_add_cantidad);
		mapProducto.put("status", "0");
		mapProducto.put("marcado", "0");
		mapProducto.put("checked", "0");
		
		mapProducto.put("tipo", "producto");
		mapProducto.put("isnuevo", "0");
		
		mapProducto.put("lista", String.valueOf(lista));
		// Recuperamos el pasillo mas reciente
		mapProducto.put("pasillo", "0");
		// Reads preferences through myCustomParent, so that field must be set. "pasillo" and
		// "nombrepasillo" stay fixed at "0", so only "idpasillo" carries an aisle.
		String last_pasillo_id = myCustomParent.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("last_pasillo_id", "");
		mapProducto.put("idpasillo", ""+last_pasillo_id);
		mapProducto.put("nombrepasillo", "0");
		
		MiListaActivity.lista_detalle.add(mapProducto);

		updateList(mapList);
    	
    	myCustomParent.Close(null);
	}
	

	
    /** Method filter items shown in list */
    private class myFilter extends Filter {
    	
     @Override
     protected FilterResults performFiltering(CharSequence constraint) 
     {
    	 
      // The query is lowercased, passed through util.specialCharacterDelete and lowercased again.
      // Each name goes through the same steps, so both sides are compared in one form.
      constraint=constraint.toString().toLowerCase();
      
      String temporal=util.specialCharacterDelete(constraint.toString());
      
      constraint=temporal.toLowerCase();
      
      FilterResults result = new FilterResults();
      if(constraint != null && constraint.toString().length() > 0) 
      {
    	  // Matching scans a clone of the current mapList, which may already be narrowed, so
    	  // typing more letters filters the previous result rather than the full catalog. The
    	  // clone is taken under the list's lock because performFiltering runs on a worker thread.
    	  ArrayList<HashMap<String, String>> filt = new ArrayList<HashMap<String, String>>();
    	  ArrayList<HashMap<String, String>> lItems;
       synchronized (mapList) {
        lItems =  (ArrayList<HashMap<String, String>>)mapList.clone();
       }
       // Recorriendo todos los registros
       int l = lItems.size();
       
       for(int i=0;i<l;i++) {
    	   
        HashMap<String,String> m = lItems.get(i);
        
        String nombre = (m.get("nombre"));
        
        temporal=util.specialCharacterDelete(nombre);
        
        temporal=temporal.toLowerCase();
        // Substring test: a row is kept whenever its normalized name contains the normalized query
        // anywhere, not only at the start.
        if(temporal.contains(constraint)) 
        	{
        		filt.add(m); 
        		
        	}
        }
       result.count = filt.size();
       result.values = filt;
      }
      else
      {
       // An empty query returns mapList itself with its full size, not a copy.
       synchronized(mapList) {
        result.values =mapList;
        result.count = mapList.size();
       }
      }
      return result;
     }
  
     @SuppressWarnings("unchecked")
     @Override
     protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
    	 
      stringBusqueda=constraint.toString();

      // No matches: nuevoButton appears and ListadoProductosActivity.nuevo_producto is filled with
      // the query, ready to be added as a new product.
      if(results.count<1){
    	  
       		Log.d("DEBUG","=====> SET VISIBLE NUEVO <=====");
       		nuevoButton.setVisibility(View.VISIBLE);
       		
       		// llenamos el dato del nuevo producto
       		ListadoProductosActivity.nuevo_producto.setText(stringBusqueda);
       		
       	
      }else{
       		nuevoButton.setVisibility(View.GONE);
      }
      
      // Narrowing sets contador to the query's length. Widening moves it down by one per pass,
      // refiltering the full copy, until the query is longer again and narrows from that copy.
      if (constraint.length() > contador) {
       		contador = constraint.length();
       		mapList2 =(ArrayList<HashMap<String, String>>)results.values;
       
       		updateList(mapList2);
       }
      else{
        // Example: after narrowing with "le" (contador 2), backspacing to "l" sets contador to 1
        // and refilters from mapCopy. On that pass 1 is not above 1, so contador drops to 0 and
        // the list is refiltered again. On the next pass 1 is above 0, so contador becomes 1 and
        // the rows matching "l" are shown.
        contador--;
       		mapList=mapCopy;
       		 myFilter filter2 = new myFilter();
	         // filter2 runs asynchronously, so updateList(mapList) first shows the whole copy
	         // until the refiltered results are published.
	         filter2.filter(constraint);
       		
       		updateList(mapList);
       }   
       notifyDataSetChanged();
      resultItems = results.count;
      
     }
     
    }

	
}
