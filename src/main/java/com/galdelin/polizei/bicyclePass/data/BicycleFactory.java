/*
 * Builds a new bicycle and its default set of categories and properties, writing every row through
 * ORMLite DAOs. createBicycle saves the Bicycle first, then for each CategoryType saves a Category
 * and attaches property rows that point to both. The three property helpers differ only in key and
 * value: named rows carry the type's name, frame and code number rows an empty key, and the photos
 * row neither key nor value.
 */
package com.galdelin.polizei.bicyclePass.data;

import android.content.res.Resources;

import com.j256.ormlite.dao.Dao;
import com.galdelin.polizei.bicyclePass.R;
import com.galdelin.polizei.bicyclePass.data.models.Bicycle;
import com.galdelin.polizei.bicyclePass.data.models.BicycleProperty;
import com.galdelin.polizei.bicyclePass.data.models.Category;
import com.galdelin.polizei.bicyclePass.data.types.BicyclePropertyType;
import com.galdelin.polizei.bicyclePass.data.types.CategoryType;

import java.sql.SQLException;

public class BicycleFactory {

	/**
	 * SQL errors of the categories and properties are only printed, so a failed write leaves a
	 * partial set of rows; one of the bicycle itself is thrown, before any property points to it.
	 * res must not be null, because the placeholder text is read from it.
	 */
	public static Bicycle createBicycle( Dao<Bicycle, Integer> dao,
								  Dao<BicycleProperty, Integer> propDao,
								  Dao<Category, Integer> catDao,
								  Resources res) throws SQLException
	{
		Bicycle result = null;
		try {
			result = new Bicycle();
			// Since uid is still 0, createOrUpdate inserts a new row, and ORMLite writes the
			// generated uid back into result; the property rows below use it for their foreign
			// bicycle column.
			dao.createOrUpdate(result);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		
		// The photos category gets a single row through createNulledValueProperty, so that row has
		// neither key nor value.
		Category cat = createCategory( catDao, CategoryType.photos );
		createNulledValueProperty( propDao, result, cat, BicyclePropertyType.bicycleType );
		// Frame number and code number each get one row with an empty key, so only their category
		// tells them apart.
		cat = createCategory( catDao, CategoryType.framenumber );
		createEmptyProperty( propDao, result, cat, res );
		cat = createCategory( catDao, CategoryType.codenumber );
		createEmptyProperty( propDao, result, cat, res );
		// cat is reused: each createProperty call files its row under the category assigned most
		// recently above it, so moving a call across a cat line changes its category.
		cat = createCategory( catDao, CategoryType.bicycleData );
		createProperty( propDao, result, cat, BicyclePropertyType.bicycleType, res );
		createProperty( propDao, result, cat, BicyclePropertyType.manufacturer, res );
		createProperty( propDao, result, cat, BicyclePropertyType.model, res );
		createProperty( propDao, result, cat, BicyclePropertyType.dateOfPurchase, res );
		createProperty( propDao, result, cat, BicyclePropertyType.purchasePrice, res );
		createProperty( propDao, result, cat, BicyclePropertyType.merchant, res );
		cat = createCategory( catDao, CategoryType.bicycleDescription );
		createProperty( propDao, result, cat, BicyclePropertyType.frameHeight, res );
		createProperty( propDao, result, cat, BicyclePropertyType.frameColor, res );
		createProperty( propDao, result, cat, BicyclePropertyType.frameMaterial, res );
		createProperty( propDao, result, cat, BicyclePropertyType.wheelFork, res );
		createProperty( propDao, result, cat, BicyclePropertyType.wheelForkID, res );
		createProperty( propDao, result, cat, BicyclePropertyType.damper, res );
		createProperty( propDao, result, cat, BicyclePropertyType.damperID, res );
		createProperty( propDao, result, cat, BicyclePropertyType.handlebar, res );
		createProperty( propDao, result, cat, BicyclePropertyType.cowl, res );
		createProperty( propDao, result, cat, BicyclePropertyType.rims, res );
		createProperty( propDao, result, cat, BicyclePropertyType.hubs, res );
		createProperty( propDao, result, cat, BicyclePropertyType.fenderColor, res );
		createProperty( propDao, result, cat, BicyclePropertyType.tireSize, res );
		createProperty( propDao, result, cat, BicyclePropertyType.tireBrand, res );
		createProperty( propDao, result, cat, BicyclePropertyType.motorID_eBike, res );
		createProperty( propDao, result, cat, BicyclePropertyType.gearshift, res );
		createProperty( propDao, result, cat, BicyclePropertyType.typeOfGearshift, res );
		createProperty( propDao, result, cat, BicyclePropertyType.numGears, res );
		createProperty( propDao, result, cat, BicyclePropertyType.brakesFront, res );
		createProperty( propDao, result, cat, BicyclePropertyType.brakesRear, res );
		cat = createCategory( catDao, CategoryType.accessories );
		createProperty( propDao, result, cat, BicyclePropertyType.speedometerBrand, res );
		createProperty( propDao, result, cat, BicyclePropertyType.bicycleComputerBrand, res );
		createProperty( propDao, result, cat, BicyclePropertyType.saddleBrand, res );
		createProperty( propDao, result, cat, BicyclePropertyType.handleGripBrand, res );
		createProperty( propDao, result, cat, BicyclePropertyType.pedalBrand, res );
		cat = createCategory( catDao, CategoryType.otherAccessories );
		createProperty( propDao, result, cat, BicyclePropertyType.otherAccessories, res );
		cat = createCategory( catDao, CategoryType.damage );
		createProperty( propDao, result, cat, BicyclePropertyType.damage, res );
		
		// The properties and images fields of result are never set here, so the rows created above
		// are not reachable from it.
		return result;
	}
	
	/**
	 * The uid comes from catType rather than the database, so calls for the same type carry the
	 * same uid each time. On an SQL error the stack trace is printed and the unsaved Category is
	 * returned, not null.
	 */
	public static Category createCategory( Dao<Category, Integer> dao, CategoryType catType ) {
		Category result = null;
		try {
			result = new Category();
			result.setUid( catType.getId() );
			result.setName( catType.getName() );
			dao.createOrUpdate(result);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Key is the type's name and value is the localized noValue text. The bicycle and category
	 * should already be saved, since their ids fill the not-null foreign columns; an SQL error is
	 * printed and the unsaved row is returned.
	 */
	public static BicycleProperty createProperty(  Dao<BicycleProperty, Integer> dao,
									     Bicycle  bicycle,
									     Category category,
									     BicyclePropertyType propType,
									     Resources res)
	{
		BicycleProperty result = null;
		try {
			result = new BicycleProperty();
			result.setKey( propType.getName() );
			result.setValue( res.getString( R.string.myBicycles_details_noValue ) );
			result.setBicycle( bicycle );
			result.setCategory( category );
			dao.createOrUpdate(result);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Like createProperty, but the key is an empty string, so no property type is needed.
	 */
	public static BicycleProperty createEmptyProperty(  Dao<BicycleProperty, Integer> dao,
												 Bicycle  bicycle,
												 Category category,
												 Resources res)
	{
		BicycleProperty result = null;
		try {
			result = new BicycleProperty();
			result.setKey( "" );
			result.setValue( res.getString( R.string.myBicycles_details_noValue ) );
			result.setBicycle( bicycle );
			result.setCategory( category );
			dao.createOrUpdate(result);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Only bicycle and category are set; key and value stay null, which their columns allow, so no
	 * placeholder text is read.
	 */
	public static BicycleProperty createNulledValueProperty( Dao<BicycleProperty, Integer> dao,
												 Bicycle  bicycle,
												 Category category,
												 BicyclePropertyType propType)
	{
		BicycleProperty result = null;
		try {
			result = new BicycleProperty();
			result.setBicycle( bicycle );
			result.setCategory( category );
			dao.createOrUpdate(result);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}	
}
