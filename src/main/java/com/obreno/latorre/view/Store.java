/*
 * Plain data holder for a store; toString returns nombre, so list displays show only that field.
 */
package com.obreno.latorre.view;

public class Store {

	public int id;
	public String nombre;
	public String lat;
	public String lon;
	public String horario;

	public String direccion;
	public String telefono;

	@Override
	public String toString()
	{
		return nombre;
	}
	
}
