/*
 * Holds one toilet facility as public mutable fields: location, address, opening hours, facility
 * and accessibility flags, and free-text notes. Latitude and longitude place the map marker and
 * give the directions destination. Distance and isOpen are kept as text, not as numbers or flags.
 */
package toilets.australia.models;

public class Toilet {

    public int id;
    public String town;
    public String state;
    public String address;
    public double latitude;
    public double longitude;
    public String postcode;
    public String openingHoursNote;
    public boolean parking;
    public boolean female;
    public String name;
    public String distance;
    public boolean unisex;
    public boolean babyChange;
    public String openingHoursSchedule;
    public String isOpen;
    public String facilityType;
    public String toiletType;
    public boolean accessibleFemale;
    public boolean accessibleMale;
    public boolean accessibleUnisex;
    public boolean accessibleParking;
    public boolean showers;
    public boolean male;
    public boolean sharpsDisposal;
    public boolean sanitaryDisposal;
    public boolean drinkingWater;
    public String accessibleParkingNote;
    public boolean paymentRequired;
    public String parkingNote;
    public String accessNote;
    public boolean keyRequired;
    public boolean mlak;
    public String accessibleNote;
    public boolean accessLimited;
}
