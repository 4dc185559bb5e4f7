/*
 * Shows check-in records in a list, one row per map holding "fecha", "ubicacion" and "direccion"
 * strings. getView reuses a recycled row when one is given, otherwise inflates the check-in
 * layout, and then copies the three strings into the row's text views. updateList swaps the
 * backing list and makes the view redraw.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListaCheckinAdapter extends BaseAdapter {

	    protected Activity activity;
	    /**
	     * Backing rows, kept by reference; changes made to this list show up after a notify.
	     */
	    protected ArrayList<HashMap<String, String>> mapList;

	    public ListaCheckinAdapter(Activity activity, ArrayList<HashMap<String, String>> mapList) {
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
	        // The id is the position, so ids do not stay with their rows across
	        // updateList.
	        return position;
	    }
	    
	    public void updateList(ArrayList<HashMap<String, String>> newlist) {  
	        mapList = newlist;  
	        // Both a change and an invalidation are sent, so the ListView rebuilds its rows from
	        // the new list.
	        notifyDataSetChanged();  
	        this.notifyDataSetInvalidated();
	    }


	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        // A key missing from the map gives null, which a TextView shows as empty text.
	        HashMap<String, String> item = mapList.get(position);
	        View vi = convertView;

	        if (convertView == null) {
	            LayoutInflater inflater = (LayoutInflater) activity
	                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	            // Inflated only when no recycled row is supplied.
	            vi = inflater.inflate(R.layout.item_checkin, null);
	        }


	        final String fechaItem = item.get("fecha");
	        final String ubicacionItem = item.get("ubicacion");
	        final String direccionItem = item.get("direccion");
	        
	        
	        /*
	         * Actualizar los datos del item
	         */
	        TextView fecha = (TextView) vi.findViewById(R.id.fecha);
	        fecha.setText(fechaItem);
	        TextView ubicacion = (TextView) vi.findViewById(R.id.ubicacion);
	        ubicacion.setText(ubicacionItem);
	        TextView direccion = (TextView) vi.findViewById(R.id.direccion);
	        direccion.setText(direccionItem);
		     
	        return vi;
	    }


}
