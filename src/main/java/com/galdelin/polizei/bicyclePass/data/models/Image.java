/*
 * ORMLite entity holding one image's data as a not-null string in the images table, owned by one
 * bicycle through a not-null foreign column that Bicycle's images collection follows back.
 */
package com.galdelin.polizei.bicyclePass.data.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "images")
public class Image 
{
	@DatabaseField(canBeNull=false, generatedId=true)
	private int uid;
	@DatabaseField(canBeNull=false)
	private String byteData;
	@DatabaseField(canBeNull=false, foreign=true)
	private Bicycle bicycle;
	
	public void setUid( int id )
	{
		this.uid = id;
	}
	public int getUid()
	{
		return this.uid;
	}
	
	public void setByteData( String data ) {
		this.byteData = data;
	}
	
	public String getByteData() {
		return this.byteData;
	}
	
	public void setBicycle (Bicycle b)
	{
		this.bicycle = b;
	}
	public Bicycle getBicycle ()
	{
		return this.bicycle;
	}
}
