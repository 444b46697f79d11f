/*
 * Feeds XML strings to XmlParser and checks the Entry list it returns: every known field in each
 * section is read, unknown tags are skipped, absent tags get defaults, and malformed input or a
 * wrong root raises XmlPullParserException. Each input is passed as an in-memory UTF-8 stream.
 */
package toilets.australia.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

    private static List<Entry> parse(String xml) throws Exception {
        return new XmlParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsEverySectionAndSkipsUnknownTagsInAnySection() throws Exception {
        // Unknown tags are placed at every level (Header, Icon, Status, Ramp, Season, Lighting),
        // some with nested children, so the parser must skip whole subtrees. "True" and "true"
        // both parse as true, while "false" and "False" parse as false.
        List<Entry> entries = parse("<ToiletMapExport><Header><Date>2024</Date></Header>"
                + "<ToiletDetails Latitude='-35.5' Longitude='149.25'><Name>Park</Name>"
                + "<Icon><Url>x</Url></Icon><Address1>Main St</Address1><Town>Yass</Town>"
                + "<State>NSW</State><Postcode>2582</Postcode>"
                + "<GeneralDetails><Status>Open</Status><Male>True</Male><Female>true</Female><Unisex>false</Unisex>"
                + "<FacilityType>Park</FacilityType><ToiletType>Septic</ToiletType><AccessLimited>True</AccessLimited>"
                + "<PaymentRequired>True</PaymentRequired><KeyRequired>True</KeyRequired><AccessNote>Ask</AccessNote>"
                + "<Parking>True</Parking><ParkingNote>Rear</ParkingNote></GeneralDetails>"
                + "<AccessibilityDetails><Ramp><Width>1m</Width></Ramp><AccessibleMale>True</AccessibleMale><AccessibleFemale>True</AccessibleFemale>"
                + "<AccessibleUnisex>True</AccessibleUnisex><AccessibleNote>Ramp</AccessibleNote><MLAK>True</MLAK>"
                + "<ParkingAccessible>False</ParkingAccessible><AccessibleParkingNote>Bay</AccessibleParkingNote>"
                + "</AccessibilityDetails>"
                + "<OpeningHours><Season/><IsOpen>Variable</IsOpen><OpeningHoursSchedule>9-5</OpeningHoursSchedule>"
                + "<OpeningHoursNote>Not Sundays</OpeningHoursNote></OpeningHours>"
                + "<Features><Lighting>Yes</Lighting><BabyChange>True</BabyChange><Showers>True</Showers><DrinkingWater>True</DrinkingWater>"
                + "<SharpsDisposal>True</SharpsDisposal><SanitaryDisposal>True</SanitaryDisposal></Features>"
                + "</ToiletDetails></ToiletMapExport>");

        assertEquals(1, entries.size());
        Entry entry = entries.get(0);
        assertEquals(-35.5, entry.latitude, 0);
        assertEquals(149.25, entry.longitude, 0);
        // Joining the fields with "|" checks all five text fields in one assertion while still
        // showing which part differs.
        assertEquals("Park|Main St|Yass|NSW|2582", String.join("|", entry.name, entry.address, entry.town, entry.state, entry.postcode));
        assertEquals("Park|Septic|Ask|Rear|Ramp|Bay|Variable|9-5|Not Sundays", String.join("|", entry.facilityType,
                entry.toiletType, entry.accessNote, entry.parkingNote, entry.accessibleNote, entry.accessibleParkingNote,
                entry.isOpen, entry.openingHoursSchedule, entry.openingHoursNote));
        assertTrue(entry.male && entry.female && !entry.unisex && entry.accessLimited && entry.paymentRequired
                && entry.keyRequired && entry.parking);
        assertTrue(entry.accessibleMale && entry.accessibleFemale && entry.accessibleUnisex && entry.mlak
                && !entry.accessibleParking);
        assertTrue(entry.babyChange && entry.showers && entry.drinkingWater && entry.sharpsDisposal && entry.sanitaryDisposal);
    }

    @Test
    public void absentTagsGiveEmptyTextFalseFlagsAndAccessibleParking() throws Exception {
        // The first ToiletDetails element has no children at all, and only that entry is checked.
        Entry entry = parse("<ToiletMapExport><ToiletDetails Latitude='-42' Longitude='147'/>"
                + "<ToiletDetails Latitude='-43' Longitude='148'><Name/></ToiletDetails></ToiletMapExport>").get(0);

        // Concatenating a null would yield "null", so this passes only if every absent text field
        // is the empty string.
        assertEquals("", entry.name + entry.address + entry.town + entry.state + entry.postcode + entry.facilityType
                + entry.toiletType + entry.accessNote + entry.parkingNote + entry.accessibleNote
                + entry.accessibleParkingNote + entry.isOpen + entry.openingHoursSchedule + entry.openingHoursNote);
        assertFalse(entry.male || entry.female || entry.unisex || entry.accessLimited || entry.paymentRequired
                || entry.keyRequired || entry.parking || entry.accessibleMale || entry.accessibleFemale
                || entry.accessibleUnisex || entry.mlak || entry.babyChange || entry.showers
                || entry.drinkingWater || entry.sharpsDisposal || entry.sanitaryDisposal);
        // Unlike every other flag, accessibleParking defaults to true when its tag is absent.
        assertTrue(entry.accessibleParking);
    }

    @Test
    public void malformedInputThrows() {
        // A close tag that does not match its open tag makes the pull parser throw.
        assertThrows(XmlPullParserException.class, () -> parse("<ToiletMapExport><ToiletDetails Latitude='1' Longitude='2'><Name>x</Town></ToiletDetails></ToiletMapExport>"));
        // A well-formed document whose root is not ToiletMapExport is also rejected with
        // XmlPullParserException.
        assertThrows(XmlPullParserException.class, () -> parse("<Toilets></Toilets>"));
    }
}
