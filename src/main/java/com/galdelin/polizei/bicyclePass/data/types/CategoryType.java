/*
 * Lists the bicycle categories as static instances, each a numeric id with a German label read
 * through getId and getName. Ids run from 0 for photos to 7 without gaps; unlike
 * BicyclePropertyType there is no empty entry, so id 0 is a real category.
 */
package com.galdelin.polizei.bicyclePass.data.types;

/**
 * Class to define all possible categories as Constants. With Getter
 */
public class CategoryType {
    private final int id;
    private final String name;

    public static CategoryType photos           = new CategoryType( 0, "Fotos" );
    public static CategoryType framenumber      = new CategoryType( 1, "Rahmennummer" );
    public static CategoryType codenumber       = new CategoryType( 2, "Codiernummer" );
    public static CategoryType bicycleData      = new CategoryType( 3, "Fahrraddaten" );
    public static CategoryType bicycleDescription= new CategoryType( 4, "Fahrradbeschreibung" );
    public static CategoryType accessories      = new CategoryType( 5, "Zubehör" );
    public static CategoryType otherAccessories = new CategoryType( 6, "Sonstiges Zubehör" );
    public static CategoryType damage           = new CategoryType( 7, "Beschädigungen" );

    /**
     * Public, so instances with any id can be made; equals is not overridden, so matching must go
     * by getId.
     */
    public CategoryType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
