/*
 * Defines the possible bicycle property kinds as static instances, each pairing a numeric id with
 * a German display label that callers read through getId and getName. The ids run from 0 for the
 * empty entry up to 33, with no gaps or repeats. Labels are not unique keys across the types
 * package, since two of them also occur in CategoryType under other ids. The class does not
 * override equals or hashCode, so two separately built instances with the same id are only equal
 * when compared by getId.
 */
package com.galdelin.polizei.bicyclePass.data.types;

/**
 * Class with all possible Properties as Constants. With Getter
 */
public class BicyclePropertyType {
    /**
     * Numeric key of the property, set once in the constructor; among the listed constants each
     * value from 0 to 33 is used exactly once.
     */
    private final int id;
    /**
     * Label shown for the property; several labels join a part and its brand or maker with a
     * slash, such as the speedometer and saddle entries.
     */
    private final String name;

    /**
     * Placeholder entry with id 0; it is the only constant whose label is not a German property
     * name.
     */
    public static BicyclePropertyType empty                 = new BicyclePropertyType( 0, "Empty" );
    public static BicyclePropertyType bicycleType           = new BicyclePropertyType( 1, "Radtyp" );
    public static BicyclePropertyType manufacturer          = new BicyclePropertyType( 2, "Hersteller" );
    public static BicyclePropertyType model                 = new BicyclePropertyType( 3, "Model" );
    public static BicyclePropertyType dateOfPurchase        = new BicyclePropertyType( 4, "Kaufdatum" );
    public static BicyclePropertyType purchasePrice         = new BicyclePropertyType( 5, "Kaufpreis" );
    public static BicyclePropertyType merchant              = new BicyclePropertyType( 6, "Händler" );
    public static BicyclePropertyType frameHeight           = new BicyclePropertyType( 7, "Rahmenhöhe" );
    public static BicyclePropertyType frameColor            = new BicyclePropertyType( 8, "Rahmenfarbe" );
    public static BicyclePropertyType frameMaterial         = new BicyclePropertyType( 9, "Rahmenmaterial" );
    public static BicyclePropertyType fenderColor           = new BicyclePropertyType( 10, "Schutzblechfarbe" );
    public static BicyclePropertyType tireSize              = new BicyclePropertyType( 11, "Reifengröße" );
    public static BicyclePropertyType tireBrand             = new BicyclePropertyType( 12, "Reifenmarke" );
    public static BicyclePropertyType gearshift             = new BicyclePropertyType( 13, "Gangschaltung / Fabrikat" );
    public static BicyclePropertyType typeOfGearshift       = new BicyclePropertyType( 14, "Art der Gangschaltung" );
    public static BicyclePropertyType numGears              = new BicyclePropertyType( 15, "Anzahl der Gänge" );
    public static BicyclePropertyType speedometerBrand      = new BicyclePropertyType( 16, "Tacho / Marke" );
    public static BicyclePropertyType bicycleComputerBrand  = new BicyclePropertyType( 17, "Radcomputer / Marke" );
    public static BicyclePropertyType saddleBrand           = new BicyclePropertyType( 18, "Sattel / Marke" );
    public static BicyclePropertyType handleGripBrand       = new BicyclePropertyType( 19, "Lenkergriff / Marke" );
    public static BicyclePropertyType pedalBrand            = new BicyclePropertyType( 20, "Pedal / Marke" );
    /**
     * Same label as CategoryType.otherAccessories, but the id is 21 here and 6 there, so ids from
     * the two classes cannot be swapped for each other.
     */
    public static BicyclePropertyType otherAccessories      = new BicyclePropertyType( 21, "Sonstiges Zubehör" );
    /**
     * Same label as CategoryType.damage, with id 22 here against 7 in CategoryType.
     */
    public static BicyclePropertyType damage                = new BicyclePropertyType( 22, "Beschädigungen" );
    public static BicyclePropertyType wheelFork             = new BicyclePropertyType( 23, "Fahrradgabel" );
    public static BicyclePropertyType wheelForkID           = new BicyclePropertyType( 24, "Gabelnummer" );
    public static BicyclePropertyType damper                = new BicyclePropertyType( 25, "Dämpfer" );
    public static BicyclePropertyType damperID              = new BicyclePropertyType( 26, "Dämpfernummer" );
    public static BicyclePropertyType handlebar             = new BicyclePropertyType( 27, "Lenker" );
    public static BicyclePropertyType cowl                  = new BicyclePropertyType( 28, "Vorbau" );
    public static BicyclePropertyType rims                  = new BicyclePropertyType( 29, "Felgen" );
    public static BicyclePropertyType hubs                  = new BicyclePropertyType( 30, "Naben" );
    public static BicyclePropertyType motorID_eBike         = new BicyclePropertyType( 31, "Motornummer für E-Bike" );
    public static BicyclePropertyType brakesFront           = new BicyclePropertyType( 32, "Bremse vorne" );
    public static BicyclePropertyType brakesRear            = new BicyclePropertyType( 33, "Bremse hinten" );

    /**
     * Public, so instances beyond the listed constants can be built; nothing checks that the id is
     * unused or that the name is non-null.
     */
    public BicyclePropertyType(int id, String name) {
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
