package com.obreno.latorre.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListadoProductosActivity extends Activity implements
		View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

	private ProgressDialog pd = null;
	private long lista;
	private TextView tituloTextView;
	/**
	 * Static, so these views and the pending new-product values can be reached without a reference
	 * to this activity; each onCreate replaces the views.
	 */
	public static Button nuevoButton;
	public static LinearLayout nuevo_prod_layout;
	public static TextView nuevo_producto;
	public static String nuevo_producto_to_add_id;
	public static String nuevo_producto_to_add_descripcion;
	public static String nuevo_producto_to_add_cantidad;
	/**
	 * Starts empty, but onCreate overwrites it with the intent extra, which can be null.
	 */
	public String fbusers_id = "";
	public ListView listaProductos;
	private EditText buscarEditText;
	private TextView iniciarTextView;
	private ImageView clear;
	/**
	 * Null until the first load has built it, so the text handlers check it before use.
	 */
	SeparadorAdapter separadorAdapter;
	private Button pasillosButton;
	private Button listasButton;
	public ListView listaDeProductos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listado_productos);
		Bundle bundle = getIntent().getExtras();
		lista = bundle.getLong("idLista");
		fbusers_id = bundle.getString("fbusers_id");
		
		clear = (ImageView) findViewById(R.id.clearText);
		clear.setOnClickListener(this);

		listaProductos = (ListView) findViewById(R.id.lista_listview);
		nuevoButton = (Button) this.findViewById(R.id.lista_nuevo_button);
		nuevo_prod_layout = (LinearLayout) this.findViewById(R.id.nuevo_prod_layout);
		nuevo_producto = (TextView) this.findViewById(R.id.editar_producto_nombre);

		// Manejo de texto a buscar
		buscarEditText = (EditText) findViewById(R.id.lista_buscar_edittext);
		// Cleared before the watcher is added, so no filter runs during setup.
		buscarEditText.setText("");
		buscarEditText.addTextChangedListener(this);

		listaProductos.setOnItemClickListener(this);
		
		// Empty means no new product is waiting to be added.
		nuevo_producto_to_add_id = "";
		
		// Refreshes MiListaActivity's static productos and pasillos before the first load reads
		// them.
		MiListaActivity.fillProductos();
		MiListaActivity.fillPasillos();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long arg3) {
		Log.d("MAS", "item list = " + position);
	}

	@Override
	public void onClick(View view) 
	{
	    if (view == pasillosButton) 
	    {
	    	
	    }
	    else if (view == listaProductos) 
	    {
	    	Log.d("MAS","onclick listview");
	    }
		else if (view == clear) 
		{
			buscarEditText.setText("");
			// Clearing the text reloads the full list instead of only resetting the filter.
			new cargarTodosProductos().execute("");
			clear.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void afterTextChanged(Editable arg0) {
		// separadorAdapter is null until cargarProductos has run; a change before that is skipped.
		if (separadorAdapter != null)
			separadorAdapter.notifyDataSetChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int a, int b, int c) {
		if (separadorAdapter != null)
			separadorAdapter.notifyDataSetChanged();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear icon is shown only while the box holds text.
		if (!s.toString().equalsIgnoreCase("")) {
			clear.setVisibility(View.VISIBLE);
		} else {
			clear.setVisibility(View.INVISIBLE);
		}
		if (separadorAdapter == null) return;
		// Each change filters the adapter again with the full current text.
		separadorAdapter.getFilter().filter(s);
		separadorAdapter.notifyDataSetChanged();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Not cancelable, so the screen is blocked until onPostExecute or onPause dismisses it.
		pd = ProgressDialog.show(ListadoProductosActivity.this, null,"Cargando...");
		pd.setCancelable(false);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {				
				// The load starts 800 ms after resume, with the dialog already showing.
				new cargarTodosProductos().execute("");
            }
        }, 800);
	}

	@Override
	protected void onPause() {
		super.onPause();

		buscarEditText.setText("");		
		// The next resume shows its own dialog; this one must not stay up if its load has not ended.
		pd.dismiss();
	}

	public void cargarProductos() {
		listaProductos.setVisibility(View.VISIBLE);
		
		
		// Built from the current static data; a count below 1 triggers up to two more builds, so
		// there are at most three attempts before an empty adapter is kept.
		separadorAdapter = new SeparadorAdapter(this, todosProductosSeparados(this, lista),lista, nuevo_prod_layout);
		
       for(int cont = 0 ; separadorAdapter.getCount() < 1 &&  cont < 2  ;cont++)
       {
	   		separadorAdapter = new SeparadorAdapter(this, todosProductosSeparados(this, lista),lista, nuevo_prod_layout);
       }
		
		// Gives the adapter a reference back to this activity.
		separadorAdapter.myCustomParent = this;
		separadorAdapter.notifyDataSetChanged();
	} 

	/* 
	 * Go to the ListadoPasillos activity 
	 */
	public void GoToPasillo(View view) {
		Intent intent = new Intent(this,ListadoPasillosActivity.class );
	    intent.putExtra("idLista", lista); 

	    // Opened with request code 1; onActivityResult here does nothing for that code.
	    startActivityForResult(intent, 1);
	}

	
	/*
	 * Build the list of pasillos, each followed by its products,
	 * marking those already in the list
	 */
	public ArrayList<HashMap<String, String>> todosProductosSeparados(Context context, long lista) {
		HashMap<String, String> map;
		HashMap<String, String> map2;
		
		// Order: each pasillo header, then its products in productos order; e.g. pasillos A, B
		// with products p1(A), p2(B), p3(A) give A, p1, p3, B, p2.
		ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();

		try{
			
			for(int h = 0; h< MiListaActivity.pasillos.size();h++)
			{		
				map = MiListaActivity.pasillos.get(h);

				HashMap<String, String> pasillo = new HashMap<String, String>();

				String idPasillo = map.get("id");				
				pasillo.put("id", map.get("id"));
				pasillo.put("nombre", map.get("nombre"));
				pasillo.put("tipo","pasillo");
				// Every header is written with vacio "1"; nothing here changes it after its
				// products are added.
				pasillo.put("vacio", "1");
				mapList.add(pasillo);

				for(int k = 0; k< MiListaActivity.productos.size();k++)
				{		 
					map = MiListaActivity.productos.get(k);
					map2 = new HashMap<String, String>();
					if(map.get("idpasillo").equals(idPasillo))
					{
						String idProducto = map.get("id");
						map2.put("id", idProducto);				
						// id and idDb both hold the product's id.
						map2.put("idDb", map.get("id"));				
						map2.put("nombre", map.get("nombre"));
						map2.put("tipo","producto");
						map2.put("imagen", map.get("imagen"));
						map2.put("lista", lista+"");
						map2.put("idpasillo", pasillo.get("id"));
						map2.put("nombrepasillo", pasillo.get("nombre"));
						
						// For each product this scans all of lista_detalle, so the work grows as
						// pasillos times productos times list entries.
						HashMap<String, String> miProducto = productoMarcado(context, lista, idProducto);
	
						if(miProducto != null){
							map2.put("marcado", "1");
							map2.put("descripcion", miProducto.get("descripcion"));
							map2.put("cantidad", miProducto.get("cantidad"));
						}
						else{
							// Unmarked products get no descripcion or cantidad keys, so readers
							// get null for them.
							map2.put("marcado", "0");
						}
						mapList.add(map2);
		
					}			
				}
			}
				
		}
		catch(Exception e){
			// On any exception the rows built so far are returned, so the result can stop partway
			// through.
			Log.d("MAS", "RequestDB - pasillos");		
		}

		
		return mapList;
	}
	 /**
	  * The same search as in ListadoProductoPasilloActivity: the first lista_detalle entry of tipo
	  * "producto" whose idprod matches, copied into a new map, or null when nothing matches or an
	  * exception occurs.
	  */
	 public HashMap<String, String> productoMarcado(Context context, long lista, String idProducto)
	 {

    	try{
			HashMap<String, String> map = new HashMap<String, String>();			
			HashMap<String, String> product_f = new HashMap<String, String>();			
			boolean product_found = false;
        	

			for(int i=0;i < MiListaActivity.lista_detalle.size();i++)
			{
				map = null;			
				product_found = false;
        		map = MiListaActivity.lista_detalle.get(i);
        		if(map.get("tipo").equals("producto")&&(map.get("idprod")).equals(idProducto))
        		{
        			product_found = true;
        			product_f = new HashMap<String, String>();
        			product_f.put("marcado", "1");
        			product_f.put("id", map.get("idproducto"));
        			product_f.put("nombre", map.get("nombre"));
        			product_f.put("descripcion", map.get("descripcion"));
        			product_f.put("cantidad", map.get("cantidad"));
        			map = product_f;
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
    		Log.d("MAS", "DB - productoMarcado = "+e);
    	}

    	
    	return null;
    }
	    /**
	     * Reuses the starting intent as the result data, adds the extra "ListaProductoActivity" =
	     * "1", and finishes with RESULT_OK.
	     */
	    public void Close(View view)
	    {
	    	Intent intent = getIntent();
	    	Bundle bundle = new Bundle();
	    	bundle.putString("ListaProductoActivity", "1");  
	    	intent.putExtras(bundle);
	    	setResult(RESULT_OK, intent);
	    	finish();
	    }
	    
	    
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			boolean toReturn;
			
			if(keyCode == KeyEvent.KEYCODE_BACK){
				// Back is handled entirely here, so the caller gets RESULT_OK and the extra
				// instead of a cancel.
				Close(null);
				toReturn = true;
			}else{				
				toReturn = super.onKeyDown(keyCode, event);
			}   
			return toReturn;
		}
	    
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			/*
			 * Resultado de estar entrando a ver el detalle del producto
			 */
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK && requestCode == 2)
			{
				// Request 2 only redraws the rows; the data is not reloaded.
				separadorAdapter.notifyDataSetChanged();
			}
			if (resultCode == RESULT_OK && requestCode == 3)
			{
				// On this path data must carry the producto_id, descripcion and cantidad extras.
				String producto_id = data.getExtras().getString("producto_id");
				nuevo_producto_to_add_id = producto_id;
				nuevo_producto_to_add_descripcion = data.getExtras().getString("descripcion");
				nuevo_producto_to_add_cantidad = data.getExtras().getString("cantidad");
				
				
				Log.d("DEBUG", "==========> ADD PRODUCTO NUEVO TO LISTA AND SAVE LISTA! <==========> "+producto_id);
				
				// The shared products and pasillos are refilled before the adapter is told to add
				// the new product.
				MiListaActivity.fillProductos();
				MiListaActivity.fillPasillos();
				separadorAdapter.notifyDataSetChanged();
				
				separadorAdapter.addProductoToLista(nuevo_producto_to_add_id, nuevo_producto_to_add_cantidad, nuevo_producto_to_add_descripcion);
								
			}
		}
		
		public void addNuevoProducto(View v)
		{
			Log.d("DEBUG", "=======> addNuevoProducto <=======");
			Intent i = new Intent(this, CrearProductoActivity.class);
			i.putExtra("fbusers_id", fbusers_id);
			// The current text of the new-product field is sent as the product name.
			i.putExtra("nombre_producto", ""+nuevo_producto.getText());
			startActivityForResult(i,3);
		}
		
		/**
		 * Exceptions in doInBackground are dropped and the result is always null. The adapter is
		 * attached only in onPostExecute, once one was built.
		 */
		class cargarTodosProductos extends AsyncTask<String, Integer, Integer> {

			@Override
			protected void onPreExecute() {
			}

			protected Integer doInBackground(String... urlString) 
			{

				try 
				{
					// Runs off the main thread; any exception is swallowed and separadorAdapter
					// keeps whatever value it had.
					cargarProductos();
				} catch (Exception e) { }
				
				return null;
			}

			protected void onPostExecute(Integer resultado) 
			{
				// The dialog is dismissed even when loading failed.
				pd.dismiss();
				// If no adapter was ever built, the list keeps the adapter it already had.
				if (separadorAdapter == null) return;
				listaProductos.setAdapter(separadorAdapter);
				separadorAdapter.notifyDataSetChanged();
			}

		}

	
}
