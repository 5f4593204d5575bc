/*
 * Lazily builds and caches one shared list of four bicycle type names.
 */
package com.galdelin.polizei.bicyclePass.data.models;

import java.util.ArrayList;

public abstract class BicycleTypes
{
	private static ArrayList<String> types;
	
	/**
	 * Writes into the static types field, which getTypes assigns just before calling this.
	 */
	private static void fill (ArrayList<String> list)
	{
		types.add("BMX");
		types.add("Crossrad");
		types.add("Cruiser");
		types.add("E-Bike");
	}
	
	public static ArrayList<String> getTypes()
	{
		if (types == null)
		{
			types = new ArrayList<String>();
			fill (types);
		}
		return types;
	}
}
