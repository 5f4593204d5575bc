/*
 * ORMLite entity for one row of the bicycles table; its two collections hold the BicycleProperty
 * and Image rows whose foreign bicycle column points at this uid.
 */
package com.galdelin.polizei.bicyclePass.data.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable(tableName = "bicycles")
public class Bicycle 
{
	@DatabaseField(canBeNull=false, generatedId=true)
	private int uid;
	/**
	 * Set on every construction to a random int from 0 to 99998: Math.random() stays below 1, so
	 * 0.99999 times 99999 gives 99998.9, truncated to 99998.
	 */
	@DatabaseField(canBeNull=false)
	private int gen = (int) (Math.random()*99999.);
	@ForeignCollectionField
	private Collection<BicycleProperty> properties;
	@ForeignCollectionField
	private Collection<Image> images;
	  
	public void setUid (int id)
	{
		this.uid = id;
	}
	public int getUid ()
	{
		return uid;
	}

	public void setProperties (Collection<BicycleProperty> props)
	{
		this.properties = props;
	}
	public Collection<BicycleProperty> getProperties ()
	{
		return this.properties;
	}
	public void setImages (Collection<Image> images)
	{
		this.images = images; 
	}
	public Collection<Image> getImages ()
	{
		return images;
	}

}
