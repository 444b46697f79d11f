/*
 * Builds one immutable toilet record from an XML pull parser. readEntry must start on a
 * ToiletDetails start tag: it takes the coordinates from its attributes and then walks the child
 * elements. Name, Address1, Town, State and Postcode are read directly, and four section elements
 * (GeneralDetails, AccessibilityDetails, OpeningHours and Features) each get their own nested
 * loop. readTag and readText pull the text content of leaf elements, and skip consumes any unknown
 * element with its whole subtree. The parser is left on the ToiletDetails end tag. Values missing
 * from the XML keep their defaults.
 */
package toilets.australia.utils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Toilet entry for parsing from XML
 */
public class Entry {
    /**
     * Only the coordinates come from attributes rather than child elements, and they are the only
     * required values.
     */
    public final double latitude;
    public final double longitude;
    public final String name;
    public final String address;
    public final String town;
    public final String state;
    public final String postcode;
    /**
     * Flags are parsed with Boolean.parseBoolean, so only "true" in any letter case gives true;
     * "1", "yes" or empty text give false.
     */
    public final boolean male;
    public final boolean female;
    public final boolean unisex;
    public final String facilityType;
    public final String toiletType;
    public final boolean accessLimited;
    public final boolean paymentRequired;
    public final boolean keyRequired;
    public final String accessNote;
    public final boolean parking;
    public final String parkingNote;
    public final boolean accessibleMale;
    public final boolean accessibleFemale;
    public final boolean accessibleUnisex;
    public final String accessibleNote;
    public final boolean mlak;
    public final boolean accessibleParking;
    public final String accessibleParkingNote;
    /**
     * Kept as raw text, unlike the other yes/no values, so no parsing is applied.
     */
    public final String isOpen;
    public final String openingHoursSchedule;
    public final String openingHoursNote;
    public final boolean babyChange;
    public final boolean showers;
    public final boolean drinkingWater;
    public final boolean sharpsDisposal;
    public final boolean sanitaryDisposal;

    /**
     * A null namespace makes every require call match on the tag name alone, whatever namespace it
     * is in.
     */
    private static final String ns = null;

    public Entry(double latitude, double longitude, String name, String address, String town,
                   String state, String postcode, boolean male, boolean female, boolean unisex,
                   String facilityType, String toiletType, boolean accessLimited,
                   boolean paymentRequired, boolean keyRequired, String accessNote,
                   boolean parking, String parkingNote, boolean accessibleMale,
                   boolean accessibleFemale, boolean accessibleUnisex, String accessibleNote,
                   boolean mlak, boolean accessibleParking, String accessibleParkingNote,
                   String isOpen, String openingHoursSchedule, String openingHoursNote,
                   boolean babyChange, boolean showers, boolean drinkingWater,
                   boolean sharpsDisposal, boolean sanitaryDisposal) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.address = address;
        this.town = town;
        this.state = state;
        this.postcode = postcode;
        this.male = male;
        this.female = female;
        this.unisex = unisex;
        this.facilityType = facilityType;
        this.toiletType = toiletType;
        this.accessLimited = accessLimited;
        this.paymentRequired = paymentRequired;
        this.keyRequired = keyRequired;
        this.accessNote = accessNote;
        this.parking = parking;
        this.parkingNote = parkingNote;
        this.accessibleMale = accessibleMale;
        this.accessibleFemale = accessibleFemale;
        this.accessibleUnisex = accessibleUnisex;
        this.accessibleNote = accessibleNote;
        this.mlak = mlak;
        this.accessibleParking = accessibleParking;
        this.accessibleParkingNote = accessibleParkingNote;
        this.isOpen = isOpen;
        this.openingHoursSchedule = openingHoursSchedule;
        this.openingHoursNote = openingHoursNote;
        this.babyChange = babyChange;
        this.showers = showers;
        this.drinkingWater = drinkingWater;
        this.sharpsDisposal = sharpsDisposal;
        this.sanitaryDisposal = sanitaryDisposal;
    }

    // Parses the contents of a ToiletDetails entry. Known tags and sections are read into their
    // fields; any other tag is skipped.
    public static Entry readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "ToiletDetails");

        // A missing attribute makes getAttributeValue return null, and parseDouble then throws
        // NullPointerException; non-numeric text throws NumberFormatException. For example,
        // "-33.86" becomes -33.86.
        double latitude = Double.parseDouble(parser.getAttributeValue(ns, "Latitude"));
        double longitude = Double.parseDouble(parser.getAttributeValue(ns, "Longitude"));

        // Defaults for values the XML leaves out: empty strings and false.
        String name = "";
        String address = "";
        String town  = "";
        String state = "";
        String postcode = "";
        boolean male = false;
        boolean female = false;
        boolean unisex = false;
        String facilityType = "";
        String toiletType = "";
        boolean accessLimited = false;
        boolean paymentRequired = false;
        boolean keyRequired = false;
        String accessNote = "";
        boolean parking = false;
        String parkingNote = "";
        boolean accessibleMale = false;
        boolean accessibleFemale = false;
        boolean accessibleUnisex = false;
        String accessibleNote = "";
        boolean mlak = false;
        // The one default that is true, so an entry with no ParkingAccessible element reports
        // accessible parking.
        boolean accessibleParking = true;
        String accessibleParkingNote = "";
        String isOpen = "";
        String openingHoursSchedule = "";
        String openingHoursNote = "";
        boolean babyChange = false;
        boolean showers = false;
        boolean drinkingWater = false;
        boolean sharpsDisposal = false;
        boolean sanitaryDisposal = false;

        // Each branch consumes its own element up to that element's end tag, so the first END_TAG
        // reached at this level is the ToiletDetails end tag. Text and whitespace events between
        // children are passed over by the continue.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("Name")) {
                // readTag leaves the parser on the child's end tag, so the next next() call moves
                // on to the sibling.
                name = readTag(parser, "Name");
            } else if (tagName.equals("Address1")) {
                address = readTag(parser, "Address1");
            } else if (tagName.equals("Town")) {
                town = readTag(parser, "Town");
            } else if (tagName.equals("State")) {
                state = readTag(parser, "State");
            } else if (tagName.equals("Postcode")) {
                postcode = readTag(parser, "Postcode");
            } else if (tagName.equals("GeneralDetails")) {
                parser.require(XmlPullParser.START_TAG, ns, "GeneralDetails");
                // The inner END_TAG that ends this loop is the section's own end tag; the require
                // after the loop checks that.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }

                    String aboutName = parser.getName();
                    if (aboutName.equals("Male")) {
                        // For example, <Male>True</Male> gives true, while <Male>1</Male> gives
                        // false.
                        male = Boolean.parseBoolean(readTag(parser, "Male"));
                    } else if (aboutName.equals("Female")) {
                        female = Boolean.parseBoolean(readTag(parser, "Female"));
                    } else if (aboutName.equals("Unisex")) {
                        unisex = Boolean.parseBoolean(readTag(parser, "Unisex"));
                    } else if (aboutName.equals("FacilityType")) {
                        facilityType = readTag(parser, "FacilityType");
                    } else if (aboutName.equals("ToiletType")) {
                        toiletType = readTag(parser, "ToiletType");
                    } else if (aboutName.equals("AccessLimited")) {
                        accessLimited = Boolean.parseBoolean(readTag(parser, "AccessLimited"));
                    } else if (aboutName.equals("PaymentRequired")) {
                        paymentRequired = Boolean.parseBoolean(readTag(parser, "PaymentRequired"));
                    } else if (aboutName.equals("KeyRequired")) {
                        keyRequired = Boolean.parseBoolean(readTag(parser, "KeyRequired"));
                    } else if (aboutName.equals("AccessNote")) {
                        accessNote = readTag(parser, "AccessNote");
                    } else if (aboutName.equals("Parking")) {
                        parking = Boolean.parseBoolean(readTag(parser, "Parking"));
                    } else if (aboutName.equals("ParkingNote")) {
                        parkingNote = readTag(parser, "ParkingNote");
                    } else {
                        // Skipping the whole subtree keeps a nested unknown element from ending
                        // the section loop early.
                        skip(parser);
                    }
                }
                parser.require(XmlPullParser.END_TAG, ns, "GeneralDetails");
            } else if (tagName.equals("AccessibilityDetails")) {
                parser.require(XmlPullParser.START_TAG, ns, "AccessibilityDetails");
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }

                    String accessibilityName = parser.getName();
                    if (accessibilityName.equals("AccessibleMale")) {
                        accessibleMale = Boolean.parseBoolean(readTag(parser, "AccessibleMale"));
                    } else if (accessibilityName.equals("AccessibleFemale")) {
                        accessibleFemale = Boolean.parseBoolean(readTag(parser, "AccessibleFemale"));
                    } else if (accessibilityName.equals("AccessibleUnisex")) {
                        accessibleUnisex = Boolean.parseBoolean(readTag(parser, "AccessibleUnisex"));
                    } else if (accessibilityName.equals("AccessibleNote")) {
                        accessibleNote = readTag(parser, "AccessibleNote");
                    } else if (accessibilityName.equals("MLAK")) {
                        mlak = Boolean.parseBoolean(readTag(parser, "MLAK"));
                    } else if (accessibilityName.equals("ParkingAccessible")) {
                        // The XML name ParkingAccessible fills the accessibleParking field,
                        // overriding its default of true.
                        accessibleParking = Boolean.parseBoolean(readTag(parser, "ParkingAccessible"));
                    } else if (accessibilityName.equals("AccessibleParkingNote")) {
                        accessibleParkingNote = readTag(parser, "AccessibleParkingNote");
                    } else {
                        skip(parser);
                    }
                }
                parser.require(XmlPullParser.END_TAG, ns, "AccessibilityDetails");
            } else if (tagName.equals("OpeningHours")) {
                parser.require(XmlPullParser.START_TAG, ns, "OpeningHours");
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }

                    String openingHoursName = parser.getName();
                    if (openingHoursName.equals("IsOpen")) {
                        isOpen = readTag(parser, "IsOpen");
                    } else if (openingHoursName.equals("OpeningHoursSchedule")) {
                        openingHoursSchedule = readTag(parser, "OpeningHoursSchedule");
                    } else if (openingHoursName.equals("OpeningHoursNote")) {
                        openingHoursNote = readTag(parser, "OpeningHoursNote");
                    } else {
                        skip(parser);
                    }
                }
                parser.require(XmlPullParser.END_TAG, ns, "OpeningHours");
            } else if (tagName.equals("Features")) {
                parser.require(XmlPullParser.START_TAG, ns, "Features");
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }

                    String featuresName = parser.getName();
                    if (featuresName.equals("BabyChange")) {
                        babyChange = Boolean.parseBoolean(readTag(parser, "BabyChange"));
                    } else if (featuresName.equals("Showers")) {
                        showers = Boolean.parseBoolean(readTag(parser, "Showers"));
                    } else if (featuresName.equals("DrinkingWater")) {
                        drinkingWater = Boolean.parseBoolean(readTag(parser, "DrinkingWater"));
                    } else if (featuresName.equals("SharpsDisposal")) {
                        sharpsDisposal = Boolean.parseBoolean(readTag(parser, "SharpsDisposal"));
                    } else if (featuresName.equals("SanitaryDisposal")) {
                        sanitaryDisposal = Boolean.parseBoolean(readTag(parser, "SanitaryDisposal"));
                    } else {
                        skip(parser);
                    }
                }
                parser.require(XmlPullParser.END_TAG, ns, "Features");
            } else {
                // Unknown top-level children are consumed whole, so any sections added to the XML
                // are ignored.
                skip(parser);
            }
        }
        // If a tag appears more than once, each read overwrites the last, so the last value wins.
        return new Entry(latitude, longitude, name, address, town, state, postcode, male, female, unisex,
                facilityType, toiletType, accessLimited, paymentRequired, keyRequired, accessNote,
                parking, parkingNote, accessibleMale, accessibleFemale, accessibleUnisex, accessibleNote,
                mlak, accessibleParking, accessibleParkingNote, isOpen, openingHoursSchedule, openingHoursNote,
                babyChange, showers, drinkingWater, sharpsDisposal, sanitaryDisposal);
    }

    // Reads the text value of the given tag.
    private static String readTag(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        // Throws if the parser is not on this tag's start; on return it sits on the matching end
        // tag.
        parser.require(XmlPullParser.START_TAG, ns, tagName);
        String result = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, tagName);
        return result;
    }

    // Returns the text of the current tag, or an empty string if it has none.
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // For an empty element such as <Town/>, next() returns END_TAG, the result stays "" and
        // the parser is already on the end tag that readTag requires. With text, the second next()
        // moves past the text to the end tag. If a child element comes first instead of text,
        // readTag's END_TAG check throws.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.next();
        }
        return result;
    }

    // Skips tags the parser isn't interested in. Uses depth to handle nested tags. i.e.,
    // if the next tag after a START_TAG isn't a matching END_TAG, it keeps going until it
    // finds the matching END_TAG (as indicated by the value of "depth" being 0).
    public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The depth count assumes it starts inside exactly one open element, so it must be called
        // on a START_TAG.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Trace for <A><B/></A> starting on A: START B makes depth 2, END B makes 1 and END A
        // makes 0, so the loop stops on A's end tag. Text events leave depth unchanged.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
