package com.galdelin.polizei.bicyclePass.data.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The owner's data; the app keeps a single record with uid 0.
 */
@DatabaseTable(tableName = "users")
public class User
{
	@DatabaseField(id=true)
	private int uid;
	@DatabaseField
	private String firstName;
	@DatabaseField
	private String surname;
	@DatabaseField
	private String street;
	@DatabaseField
	private String postcode;
	@DatabaseField
	private String city;
	@DatabaseField
	private String phone;
	@DatabaseField
	private String eMail;

	public void setUid( int id )
	{
		this.uid = id;
	}

	public String getFirstName()
	{
		return firstName;
	}
	public void setFirstName( String firstName )
	{
		this.firstName = firstName;
	}

	public String getSurname()
	{
		return surname;
	}
	public void setSurname( String surname )
	{
		this.surname = surname;
	}

	public String getStreet()
	{
		return street;
	}
	public void setStreet( String street )
	{
		this.street = street;
	}

	public String getPostcode()
	{
		return postcode;
	}
	public void setPostcode( String postcode )
	{
		this.postcode = postcode;
	}

	public String getCity()
	{
		return city;
	}
	public void setCity( String city )
	{
		this.city = city;
	}

	public String getPhone()
	{
		return phone;
	}
	public void setPhone( String phone )
	{
		this.phone = phone;
	}

	public String geteMail()
	{
		return eMail;
	}
	public void seteMail( String eMail )
	{
		this.eMail = eMail;
	}
}
