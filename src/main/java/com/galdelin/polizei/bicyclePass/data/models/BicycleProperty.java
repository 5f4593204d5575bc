/*
 * ORMLite entity for one key and value pair, tied to one bicycle and one category through not-null
 * foreign columns, while key and value may be null.
 */
package com.galdelin.polizei.bicyclePass.data.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bicycleProperties")
public class BicycleProperty 
{
	@DatabaseField(canBeNull=false, generatedId=true)
	private int uid;
	/**
	 * Stored as the category's id; by default ORMLite fills only that id when a row is read, not
	 * the category's other fields.
	 */
	@DatabaseField(canBeNull=false, foreign=true )
	private Category category;
	@DatabaseField(canBeNull=true)
	private String key;
	@DatabaseField(canBeNull=true)
	private String value;
	@DatabaseField(canBeNull=false, foreign=true )
	private Bicycle bicycle;
	
	public void setUid( int id )
	{
		this.uid = id;
	}
	public int getUid()
	{
		return this.uid;
	}
	
	public void setCategory( Category cat ) {
		this.category = cat;
	}
	public Category getCategory() {
		return this.category;
	}
	
	public void setKey( String key )
	{
		this.key = key;
	}
	public String getKey()
	{
		return this.key;
	}
	
	public void setValue( String value )
	{
		this.value = value;
	}
	public String getValue()
	{
		return this.value;
	}

	public void setBicycle (Bicycle b)
	{
		this.bicycle = b;
	}
	public Bicycle getBicycle ()
	{
		return bicycle;
	}
}
