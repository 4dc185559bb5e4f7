/*
 * Feeds a ListView with rows built from string maps. Each row is either a header whose "tipo" is
 * "pasillo" or a product with a name, a quantity, a description and a check mark stored as
 * "checked" = "1". In show-all mode every row gets the full layout. Otherwise only unchecked
 * products, and headers that still have an unchecked product under them, are drawn. Tapping the
 * check flips "checked" in the row's own map and swaps the data to MiListaActivity.lista_detalle
 * through updateList. Tapping the arrow opens EditarProductoActivity with that map, and a name
 * filter narrows mapList and rebuilds it from mapCopy when the typed text gets shorter.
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

/**
 * Click handlers write into the row's map itself, so the change is seen by every list holding that
 * map, including mapCopy, which is a clone of the list only.
 */
public class CheckedListaAdapter extends BaseAdapter {

	protected Activity activity;
	/**
	 * Rows currently shown: getCount, getItem and getView read it, and updateList and the filter
	 * replace it.
	 */
	protected ArrayList<HashMap<String, String>> mapList;
	/**
	 * Fixed at construction: true draws every row, false hides checked products and headers with
	 * nothing left unchecked.
	 */
	private boolean vertodos = false;
	private UtilCommon util=new UtilCommon();
	private Filter filter;
	/**
	 * Shallow clone of the constructor's list, so the filter can return to the unfiltered rows
	 * once the search text shrinks.
	 */
	protected ArrayList<HashMap<String, String>> mapCopy;
	protected ArrayList<HashMap<String, String>> mapList2;
	
	/**
	 * Length of the last constraint whose result was applied; publishResults compares each new
	 * constraint's length with it to tell typing from deleting.
	 */
	int contador=0;

	/**
	 * Stores the given list as mapList, not in the field named mapList2, and clones it into
	 * mapCopy.
	 */
	public CheckedListaAdapter(Activity activity,
			ArrayList<HashMap<String, String>> mapList2, boolean todos) {
		this.activity = activity;
		this.mapList = mapList2;
		this.vertodos = todos;
		this.mapCopy = (ArrayList<HashMap<String, String>>) mapList2.clone();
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
		// Ids are positions, so an id does not follow its row once filtering shifts the rows.
		return position;
	}

	/**
	 * Binds the row at position from mapList; any exception is logged and the method returns
	 * whatever vi holds at that moment, which may still be convertView as it came in.
	 */
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		View vi = convertView;

		final HashMap<String, String> item = mapList.get(position);

		try {

			if (vertodos) {
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) activity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					vi = inflater.inflate(R.layout.item_detalle_lista, null);

				}

				TextView nombre = (TextView) vi
						.findViewById(R.id.item_detalle_lista_nombre);
				TextView descripcion = (TextView) vi
						.findViewById(R.id.item_detalle_lista_descripcion);
				ImageView itemDetail = (ImageView) vi
						.findViewById(R.id.item_detalle_lista_flecha);
				LinearLayout check = (LinearLayout) vi
						.findViewById(R.id.item_detalle_lista_check);
				ImageView checkOn = (ImageView) vi
						.findViewById(R.id.item_detalle_lista_check_on);

				String marcado;
				nombre.setText(item.get("nombre"));

				String tipo = item.get("tipo");
				String checked = item.get("checked");

				// Header row: grey background, disabled, with the arrow, check box and description
				// gone so only the name shows.
				if (tipo.equalsIgnoreCase("pasillo")) {

					// List View Item

					nombre.setTextColor(Color.parseColor("#000000"));
					vi.setBackgroundColor(Color.parseColor("#f8f8f8"));
					vi.setClickable(false);
					vi.setEnabled(false);
					itemDetail.setVisibility(View.GONE);
					check.setVisibility(View.GONE);
					checkOn.setVisibility(View.GONE);
					descripcion.setVisibility(View.GONE);

				} else {

					// Every property the header branch changes is set back here, because a
					// recycled view may have shown a header before.
					nombre.setTextColor(Color.BLACK);
					nombre.setShadowLayer(0, 0, 0, Color.BLACK);
					vi.setClickable(true);
					vi.setEnabled(true);
					vi.setBackgroundColor(Color.parseColor("#ffffff"));
					itemDetail.setVisibility(View.VISIBLE);
					check.setVisibility(View.VISIBLE);

					// List View Item Descripcion
					marcado = item.get("checked");

					// A descripcion of "-" means none, so cantidad 2 gives "Cantidad 2", while
					// descripcion "Grande" gives "Cantidad 2 | Grande".
					if (item.get("descripcion").equalsIgnoreCase("-")) {
						descripcion.setText("Cantidad " + item.get("cantidad"));
					} else {
						descripcion.setText("Cantidad " + item.get("cantidad")
								+ " | " + item.get("descripcion"));
					}
					// An unchecked row hides checkOn with INVISIBLE, not GONE, so the check box
					// keeps its size.
					if ("1".equalsIgnoreCase(marcado)) {
						descripcion.setVisibility(View.VISIBLE);
						checkOn.setVisibility(View.VISIBLE);
					} else {
						descripcion.setVisibility(View.VISIBLE);
						checkOn.setVisibility(View.INVISIBLE);
					}

				}

				// The listener captures item, the map bound at this position, so the flip lands on
				// that map even after scrolling.
				check.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						
						// Re-anchors the list on its first visible row before the data set is
						// replaced.
						int currentPosition = ((ListView) parent)
								.getFirstVisiblePosition();						
						
						((ListView) parent).setSelection(currentPosition);

						final String checked = item.get("checked");

						if ("1".equalsIgnoreCase(checked)) {

							item.put("checked", "0");
							// Replaces mapList with MiListaActivity.lista_detalle, which also
							// drops any filtered result in use.
							updateList(MiListaActivity.lista_detalle);

						} else {
							item.put("checked", "1");
							updateList(MiListaActivity.lista_detalle);
						}

					}

				});

				itemDetail.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						
						int currentPosition = ((ListView) parent)
								.getFirstVisiblePosition();						
						
						((ListView) parent).setSelection(currentPosition);
						
						Intent intent = new Intent(activity,
								EditarProductoActivity.class);

						// The product id is copied to "id" and the list id added as "lista" in the
						// row map itself before it is sent as the "producto" extra with request
						// code 2.
						item.put("id", item.get("idprod"));
						item.put("lista", MiListaActivity.lista_id + "");
						Log.d("DEBUG", item.toString());

						intent.putExtra("producto", item);
						activity.startActivityForResult(intent, 2);
					}

				});
				
				// Taps on the row outside the check box and arrow do nothing.
				vi.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});

			} else {

				// Filtered mode. Rows matching neither condition below get an empty view, since a
				// ListView takes no null row.
				String marcado = item.get("checked");
				String tipo = item.get("tipo");
				Log.d("DEBUG", "Producto: " + item.get("nombre") + " _" + tipo
						+ "_ " + tipo.equalsIgnoreCase("pasillo"));
				// Becomes true when a product whose idpasillo equals this header's id is not
				// checked. A missing "checked" counts as unchecked, so one product under header
				// "4" with no "checked" key is enough.
				boolean agregar_pasillo = false;

				// Verificar si se agregaron los productos del pasillo
				if (tipo.equalsIgnoreCase("pasillo")) {
					// Scans mapList, so while a filter is active only products in the filtered
					// rows count.
					for (int j = 0; j < mapList.size(); j++) {
						HashMap<String, String> item_aux = mapList.get(j);
						if (item_aux.get("tipo").equalsIgnoreCase("producto")
								&& (item_aux.get("checked") == null || !item_aux
										.get("checked").equals("1"))) {
							if (item_aux.get("idpasillo").equalsIgnoreCase(
									item.get("id"))) {
								agregar_pasillo = true;
								break;
							}
						}

					}

				}

				// A product passes if unchecked, and a header passes through agregar_pasillo;
				// anything else falls to the placeholder below.
				if ((tipo.equalsIgnoreCase("producto") && ((marcado == null || !marcado
						.equals("1"))))
						|| agregar_pasillo) {
					Log.d("DEBUG", "adding prod " + item.get("nombre") + " "
							+ agregar_pasillo);
					// A recycled view may be the bare placeholder View made below, which has none
					// of the layout's ids, so the layout is inflated afresh.
					if (vi == null || vi.findViewById(R.id.item_detalle_lista_nombre) == null) {
						LayoutInflater inflater = (LayoutInflater) activity
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						vi = inflater.inflate(R.layout.item_detalle_lista, null);

					}

					TextView nombre = (TextView) vi
							.findViewById(R.id.item_detalle_lista_nombre);
					TextView descripcion = (TextView) vi
							.findViewById(R.id.item_detalle_lista_descripcion);
					ImageView itemDetail = (ImageView) vi
							.findViewById(R.id.item_detalle_lista_flecha);
					LinearLayout check = (LinearLayout) vi
							.findViewById(R.id.item_detalle_lista_check);
					ImageView checkOn = (ImageView) vi
							.findViewById(R.id.item_detalle_lista_check_on);

					nombre.setText(item.get("nombre"));

					tipo = item.get("tipo");

					if (tipo.equalsIgnoreCase("pasillo")) {

						// List View Item

						nombre.setTextColor(Color.parseColor("#000000"));
						vi.setBackgroundColor(Color.parseColor("#f8f8f8"));
						vi.setClickable(false);
						vi.setEnabled(false);
						itemDetail.setVisibility(View.GONE);
						check.setVisibility(View.GONE);
						checkOn.setVisibility(View.GONE);
						descripcion.setVisibility(View.GONE);

					} else {

						nombre.setTextColor(Color.BLACK);
						nombre.setShadowLayer(0, 0, 0, Color.BLACK);
						vi.setClickable(true);
						vi.setEnabled(true);
						vi.setBackgroundColor(Color.parseColor("#ffffff"));
						itemDetail.setVisibility(View.VISIBLE);
						check.setVisibility(View.VISIBLE);

						// List View Item Descripcion
						marcado = item.get("checked");

						if (item.get("descripcion").equalsIgnoreCase("-")) {
							descripcion.setText("Cantidad "
									+ item.get("cantidad"));
						} else {
							descripcion.setText("Cantidad "
									+ item.get("cantidad") + " | "
									+ item.get("descripcion"));
						}
						if ("1".equalsIgnoreCase(marcado)) {
							descripcion.setVisibility(View.VISIBLE);
							checkOn.setVisibility(View.VISIBLE);
						} else {
							descripcion.setVisibility(View.VISIBLE);
							checkOn.setVisibility(View.INVISIBLE);
						}

					}

					check.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							
							int currentPosition = ((ListView) parent)
									.getFirstVisiblePosition();						
							
							((ListView) parent).setSelection(currentPosition);

							final String checked = item.get("checked");

							if ("1".equalsIgnoreCase(checked)) {

								item.put("checked", "0");
								updateList(MiListaActivity.lista_detalle);

							} else {
								item.put("checked", "1");
								updateList(MiListaActivity.lista_detalle);
							}
							// After the flip, MiListaActivity is asked to refresh with the current
							// mode so the shown rows can be recomputed.
							MiListaActivity.instance.refreshView(vertodos);

						}

					});

					itemDetail.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							int currentPosition = ((ListView) parent)
									.getFirstVisiblePosition();

							((ListView) parent).setSelection(currentPosition);

							Intent intent = new Intent(activity,
									EditarProductoActivity.class);

							item.put("id", item.get("idprod"));
							item.put("lista", MiListaActivity.lista_id + "");
							Log.d("DEBUG", item.toString());

							intent.putExtra("producto", item);
							activity.startActivityForResult(intent, 2);
						}

					});
					
					vi.setOnClickListener(new View.OnClickListener() {				
						
						@Override
						public void onClick(View v) {
								
						}
					});
				
				} else {
					vi = new View(activity);
				}
			}

		} catch (Exception e) {

			Log.d("MAS", "error Adapter Lista = " + e.toString());

		}

		return vi;
	}
	
	/**
	 * Created on first request and reused afterwards.
	 */
	public Filter getFilter() {
		if (filter == null)
			filter = new myFilter();
		return filter;
	}

	/**
	 * Adopts newlist itself rather than a copy, then sends both the invalidated and the changed
	 * notifications.
	 */
	public void updateList(
			ArrayList<HashMap<String, String>> newlist) {
		mapList = newlist;
		this.notifyDataSetInvalidated();
		this.notifyDataSetChanged();
	}
	
	

	/** The Class myFilter. */
	private class myFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Runs on Filter's worker thread. The query and each nombre pass through
			// util.specialCharacterDelete and lowercasing, so matching is a case-insensitive
			// substring test: if cleaning leaves them unchanged, "LEC" matches "Leche entera".
			CharSequence filtro = constraint.toString().toLowerCase();
			String valor=util.specialCharacterDelete(filtro.toString());
			filtro=valor.toLowerCase();

			FilterResults result = new FilterResults();
			if (filtro != null && filtro.toString().length() > 0) {
				ArrayList<HashMap<String, String>> filt = new ArrayList<HashMap<String, String>>();
				ArrayList<HashMap<String, String>> lItems;

				// The lock is held only while cloning mapList; the scan runs on the clone.
				synchronized (mapList) {
					lItems = (ArrayList<HashMap<String, String>>) mapList
							.clone();
				}

				int l = lItems.size();
				for (int i = 0; i < l; i++) {
					HashMap<String, String> m = lItems.get(i);

					String name = m.get("nombre");
					String v=util.specialCharacterDelete(name);
					String h=v.toLowerCase();
					
					if (h.contains(filtro)) {
						filt.add(m);
					}
				}

				result.count = filt.size();
				result.values = filt;
			} else {
				synchronized (mapList) {
					result.values = mapList;
					result.count = mapList.size();
				}
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			Log.d("MAS", "tamano Copu = " + mapCopy.size());
			
			// A longer text applies the result and records its length. A text no longer than
			// contador decrements it, restores mapCopy and filters the same text again, repeating
			// until a result arrives whose text is longer. Example: after "lec" (3), deleting to
			// "le" decrements to 2 and then to 1 before the "le" result is applied and contador
			// becomes 2.
			if (constraint.length()>contador) {
				//Filtro
				contador = constraint.length();
				mapList2 = (ArrayList<HashMap<String, String>>) results.values;
				updateList(mapList2);
			} else {
				//Undo
				contador--;
				mapList=mapCopy;
				myFilter filter =new myFilter();
				filter.filter(constraint);
				updateList(mapList);
				
			}
			notifyDataSetChanged();

		}

	}

}
