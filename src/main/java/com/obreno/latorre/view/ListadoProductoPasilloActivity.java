/*
 * Shows, in a grid, the products of one pasillo for the list whose id arrives in the intent,
 * flagging those already in that list. FillProductos reads the static collections of
 * MiListaActivity, keeps the products whose idpasillo matches, and asks productoMarcado whether
 * lista_detalle holds each one, copying its descripcion and cantidad if it does. onCreate and
 * refreshView both rebuild the product list, reuse or create the retained image cache, and attach
 * a new ProductGridAdapter. A result with request code 2 and RESULT_OK triggers refreshView.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListadoProductoPasilloActivity extends Activity implements AbsListView.OnScrollListener
{
	private GridView gridView1;
	private ProductGridAdapter pga;
	private TextView tituloLista;
	/**
	 * Set true only while a list with id android.R.id.list is flinging.
	 */
	public boolean mIsScrolling;
	/**
	 * Taken from RetainCache, so one cache is shared across instances of this activity.
	 */
	public Cache mCache;
	private long lista;
	private String idPasillo;
	private String nombrePasillo;
    /**
     * Rebuilt from scratch by every FillProductos call and handed to a new adapter.
     */
    private ArrayList<HashMap<String, String>> productList;

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listado_producto_pasillo);
		Bundle bundle = getIntent().getExtras();
		// The intent must carry idLista, idPasillo and nombrePasillo; with no extras at all,
		// getExtras returns null and this line throws.
		lista = bundle.getLong("idLista");
		idPasillo = bundle.getString("idPasillo");
		nombrePasillo = bundle.getString("nombrePasillo");
		
		gridView1 = (GridView)findViewById(R.id.gridView1); 
		tituloLista = (TextView)findViewById(R.id.TituloLista);
		
		tituloLista.setText(nombrePasillo);
		Log.d("DEBUG", "LISTA "+lista);
		Log.d("DEBUG", "pasillo "+idPasillo);
		
		// Must run before the adapter is built below, since the adapter takes productList.
		FillProductos();

		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		float dpWidth  = metrics.widthPixels / metrics.density;
		
		Log.d("DEUBG", "dp   "+dpWidth+"   "+(int)((dpWidth)/3f));

    	ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    	int memClass = am.getMemoryClass();

    	// One eighth of the per-app memory class in bytes, e.g. a 64 MB class gives 64*1048576/8 =
    	// 8388608 bytes.
    	int memorySize = (1024 * 1024 * memClass) / 8;

    	RetainCache c = RetainCache.getOrCreateRetainableCache();
    	mCache = c.mRetainedCache;
    	
    	// The cache is created only when RetainCache holds none; otherwise the held one is reused.
    	if (mCache == null) {
    		mCache = new Cache(memorySize, 100, 100);
    		c.mRetainedCache = mCache;
    	}
    	
		pga = new ProductGridAdapter(this, productList, lista);
		gridView1.setAdapter(pga);
		
	}
	
	
	
	/**
	 * Repeats the onCreate setup so that edits made in a child screen show up; the grid gets a new
	 * adapter instead of a notify.
	 */
	public void refreshView(){
		
		FillProductos();
		
    	ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    	int memClass = am.getMemoryClass();

    	int memorySize = (1024 * 1024 * memClass) / 8;

    	RetainCache c = RetainCache.getOrCreateRetainableCache();
    	mCache = c.mRetainedCache;
    	
    	if (mCache == null) {
    		mCache = new Cache(memorySize, 100, 100);
    		c.mRetainedCache = mCache;
    	}
    	
		pga = new ProductGridAdapter(this, productList, lista);
		gridView1.setAdapter(pga);
		
	}
	
	/*
	 * Fill the products of the current pasillo from MiListaActivity,
	 * marking those already in the list
	 */
	public void FillProductos() 
	{		
		Log.d("DEBUG", "Tamaño Lista: "+MiListaActivity.lista_detalle.size());
		// A new list on each call, so an adapter built earlier keeps its old rows until it is
		// replaced.
		productList = new ArrayList<HashMap<String, String>>();

		// Fill the productlist with the selected values from MiListaActivity
		// Check for each product if it's marked
		// Check for each product to which pasillo belongs
		for(int i=0; i < MiListaActivity.productos.size() ; i++)
		{
			HashMap<String, String> map = MiListaActivity.productos.get(i);
			
			// Every product must have an idpasillo, or equals throws here; a null idPasillo does
			// not throw but matches nothing.
			if(map.get("idpasillo").equals(idPasillo))
			{
				Log.d("DEBUG", "prod i "+i+" "+map.get("id")+" "+map.get("nombre"));
				HashMap<String, String> prod = new HashMap<String, String>();
				prod.put("id", map.get("id"));
				prod.put("nombre", map.get("nombre"));
				prod.put("imagen", map.get("imagen"));
				prod.put("idpasillo", map.get("idpasillo"));
				prod.put("nombrePasillo", nombrePasillo);
				
				// Unmarked products get "-" and "0" as placeholders, so each row has descripcion
				// and cantidad keys.
				HashMap<String, String> miProducto = productoMarcado(this, lista, map.get("id"));
	
				if(miProducto != null){
					prod.put("marcado", "1");
					prod.put("descripcion", miProducto.get("descripcion"));
					prod.put("cantidad", miProducto.get("cantidad"));
				}
				else{
					prod.put("marcado", "0");
					prod.put("descripcion", "-");
					prod.put("cantidad", "0");
	
				}
	
				// adding HashList to ArrayList
				productList.add(prod);
			}
		}
 
	}
	 /**
	  * Returns a new map for the first lista_detalle entry of tipo "producto" whose idprod equals
	  * idProducto, or null when none matches.
	  */
	 public HashMap<String, String> productoMarcado(Context context, long lista, String idProducto)
	 {

    	try{
			HashMap<String, String> map = new HashMap<String, String>();			
			HashMap<String, String> product_f = new HashMap<String, String>();			
			boolean product_found = false;

        	Log.d("DEBUG", "productomarcado "+idProducto);
			for(int i=0;i < MiListaActivity.lista_detalle.size();i++)
			{
				map = null;			
				// product_found is reset on each pass, but the loop ends right after a match, so
				// it is still true when one was found.
				product_found = false;
        		map = MiListaActivity.lista_detalle.get(i);
        		if(map.get("tipo").equals("producto")&&(map.get("idprod")).equals(idProducto))
        		{
        			Log.d("DEBUG", "SI productomarcado ");
        			product_found = true;
        			product_f = new HashMap<String, String>();
        			product_f.put("marcado", "1");
        			// The returned id comes from the entry's "idproducto" key, not from the
        			// "idprod" key used for matching.
        			product_f.put("id", map.get("idproducto"));
        			product_f.put("nombre", map.get("nombre"));
        			product_f.put("descripcion", map.get("descripcion"));
        			product_f.put("cantidad", map.get("cantidad"));
        			map = product_f;
        			// Setting i to the size ends the loop after the first match.
        			i = MiListaActivity.lista_detalle.size();     			        			
        		}
        		
        	}
        	
        	if(product_found){
        		return map;

        	}
        	else{
        		return null;
        	}

    	}catch (Exception e) {
    		// Any exception, such as an entry lacking "tipo" or "idprod", is logged and leads to
    		// null, the same as no match.
    		Log.d("MAS", "DB - productoMarcado = "+e);
    	}

    	
    	return null;
    }
	 
	    public void close(View view)
	    {
	    	finish();
	    }
	    
	 
	 public ProductGridAdapter getAdapter()
	 {
		 return pga;
	 }
	 
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			
			// Reacts only to a list with the framework's list id; scroll events from any other
			// view leave mIsScrolling unchanged.
			if (view.getId() == android.R.id.list) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mIsScrolling = true;
				} else {
					mIsScrolling = false;
					// When a fling ends, the adapter is notified so the grid redraws its cells.
					pga.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			/*
			 * Resultado de estar entrando a ver el detalle del producto
			 */
			
			super.onActivityResult(requestCode, resultCode, data);
			Log.d("DEBUG", "Closing an activity "+resultCode+" "+requestCode);
			// Only code 2 with RESULT_OK reloads; other results are only logged.
			if (resultCode == RESULT_OK && requestCode == 2)
			{
				Log.d("DEBUG", "Finish Editing Product");				
				refreshView();
			}
		}
		
		/**
		 * Holds one grid cell's label, image and edit button, looked up once per cell view.
		 */
		public static class ViewHolder
		{
			TextView mTextView;
			ImageView mImageView;
			ImageView mImageView2;
			
			ViewHolder(View base)
			{
				mTextView  = (TextView) base.findViewById(R.id.grid_item_label);
				mImageView = (ImageView) base.findViewById(R.id.grid_item_image);
				mImageView2 = (ImageView) base.findViewById(R.id.editarButton);
			}
		}

}
