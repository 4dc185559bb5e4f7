/*
 * Shows each list entry (a map with "nombre", "id" and "cantidad") as a row with two action
 * buttons, and sends row and button taps back to the hosting activity. getView reads the entry for
 * a position, fills the row's texts and attaches fresh listeners that capture that entry's id. The
 * clear and delete buttons ask for confirmation and then call RootActivity, so the adapter only
 * works inside a RootActivity. A row tap opens MiListaActivity for that list, and updateList swaps
 * the whole backing list and makes the view redraw.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListaAdapter extends BaseAdapter {

	    protected Activity activity;
	    /**
	     * Backing data, one map per row; the list is kept by reference and is replaced as a whole
	     * by updateList.
	     */
	    protected ArrayList<HashMap<String, String>> mapList;

	    public ListaAdapter(Activity activity, ArrayList<HashMap<String, String>> mapList) {
	        this.activity = activity;
	        this.mapList = mapList;
	    }

	    public int getCount() {
	        return mapList.size();
	    }

	    public Object getItem(int position) {
	        return mapList.get(position);
	    }

	    public long getItemId(int position) {
	        return position;
	    }
	    
	    /**
	     * Replaces the reference, then sends both a change and an invalidation so the ListView
	     * rebuilds its rows from the new list.
	     */
	    public void updateList(ArrayList<HashMap<String, String>> newlist) {  
	        mapList = newlist;  
	        notifyDataSetChanged();  
	        this.notifyDataSetInvalidated();
	    }


	    @Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
	        // Listeners are set again on every call, so a recycled row acts on the entry now at
	        // this position and not on the one it showed before.
	        final HashMap<String, String> item = mapList.get(position);
	        View vi = convertView;

	        if (convertView == null) {
	            LayoutInflater inflater = (LayoutInflater) activity
	                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	            // A new row is inflated only when there is no recycled view to reuse.
	            vi = inflater.inflate(R.layout.item_lista, null);
	        }
	        
	        final String nombreItem = item.get("nombre");
	        // The "id" value must be a decimal long, e.g. "42" becomes 42L; a missing or
	        // non-numeric value throws here and the row is not built.
	        final long idItem = Long.parseLong(item.get("id"));
	        final String cantidadItem = item.get("cantidad");
	        
	        
	        /*
	         * Actualizar los datos del item
	         */
	        TextView nombre = (TextView) vi.findViewById(R.id.item_lista_nombre);
	        nombre.setText(nombreItem);
	        TextView cantidad = (TextView) vi.findViewById(R.id.item_lista_cantidad);
	        // A count of "3" is shown as "3 Productos".
	        cantidad.setText(cantidadItem+" Productos");

	        
	        ImageButton limpiar = (ImageButton) vi.findViewById(R.id.btn_limpiar_lista);
	        ImageButton borrar = (ImageButton) vi.findViewById(R.id.btn_eliminar_lista);

	        
	        limpiar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialogLimpiar();
				}
				
				private void dialogLimpiar(){
					// On SI the list id goes to RootActivity.LimpiarLista as text, e.g. 42L as
					// "42"; NO only closes the dialog.
					new AlertDialog.Builder(activity)
					.setTitle("Limpiar Lista")
					.setMessage("¿Realmente deseas limpiar esta lista?")
					.setPositiveButton("SI", new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							((RootActivity) activity).LimpiarLista(idItem+"");
						} 
					})
					.setNegativeButton("NO", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
				}
			});
	       
	       
	        borrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {              
			        // Re-selecting the first visible position keeps the list scrolled where it was
			        // while the dialog is open and after the data changes.
			        int top = ((ListView)parent).getFirstVisiblePosition();
			        ((ListView)parent).setSelection(top);
			     
					dialogBorrar();

				}
				
				private void dialogBorrar(){
					// On SI the id is passed as text to RootActivity.BorrarLista; NO only closes
					// the dialog.
					new AlertDialog.Builder(activity)
					.setTitle("Eliminar Lista")
					.setMessage("¿Realmente deseas eliminar esta lista?")
					.setPositiveButton("SI", new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							((RootActivity) activity).BorrarLista(idItem+"");
							
						} 
					})
					.setNegativeButton("NO", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
				}

			});
	        
	        
	        vi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {	
			        int top = ((ListView)parent).getFirstVisiblePosition();
			        // Salvam primer elemento visible
			        ((ListView)parent).setSelection(top);
			        
		        	Intent i = new Intent(activity, MiListaActivity.class);
		        	i.putExtra("idLista", idItem);
		        	i.putExtra("nombre", nombreItem);
		        	// cantidad is sent as an int, so it must parse as one, e.g. "3" becomes 3; the
		        	// list id travels as a long.
		        	i.putExtra("cantidad", Integer.parseInt(cantidadItem));
		        	i.putExtra("fbusers_id", ((RootActivity) activity).fbusers_id);
		        	// Started with request code 5, so the hosting activity gets the result in its
		        	// onActivityResult.
		        	activity.startActivityForResult(i, 5);
				}

			});

	        return vi;
	    }


}
