/*
 * Lazily created, single shared holder for one selected position, which is 0 until it is set.
 */
package com.obreno.latorre.view;

public class PositionList {
	
	private static PositionList instancia;
	private int positionSelect;
	
	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public static synchronized PositionList getInstancia()
	{
		if(instancia==null)
		{
			instancia = new PositionList();
		}
		return instancia;
	}

	public int getPositionSelect() {
		return positionSelect;
	}

	public void setPositionSelect(int positionSelect) {
		this.positionSelect = positionSelect;
	}


}
