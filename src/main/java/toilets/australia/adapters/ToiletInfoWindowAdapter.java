/*
 * Fills the body of Google Maps info windows with one toilet's details. getInfoWindow returns
 * null, so the map keeps its default frame and asks getInfoContents for the body. That method
 * skips the user's own location marker, inflates a fresh layout, looks the toilet up by marker id
 * in the shared HashMap, and passes both to initViewsAndSetValues. Every row is written through
 * setText, which renders a bold label plus the text and makes the row visible. Rows without data
 * keep whatever visibility the layout gives them. Small helpers derive the category, the opening
 * text and the section flags from the toilet's fields.
 */
package toilets.australia.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

import toilets.australia.R;
import toilets.australia.layers.UserLocationLayer;
import toilets.australia.models.Toilet;

public class ToiletInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context context;
    private UserLocationLayer locationLayer;
    /**
     * Keyed by the Marker id string, because getInfoContents looks toilets up with marker.getId().
     */
    private HashMap<String, Toilet> toiletsHashMap;
    /**
     * Fetched once in the constructor from the system service and reused for every window.
     */
    private LayoutInflater inflater = null;

    public ToiletInfoWindowAdapter(Context context, UserLocationLayer locationLayer,
                                   HashMap<String, Toilet> toiletsHashMap) {
        this.context = context;
        this.locationLayer = locationLayer;
        this.toiletsHashMap = toiletsHashMap;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes the map draw its standard window frame and then call
        // getInfoContents.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The user location marker gets null, so the map shows its default title and snippet for
        // it instead of a toilet layout.
        if (locationLayer.marker != null) {
            if (marker.equals(locationLayer.marker)) {
                return null;
            }
        }
        // A new view is inflated on every call, so no row visibility carries over from one toilet
        // to the next.
        View view = inflater.inflate(R.layout.toilet_info_content, null);
        Toilet toilet = toiletsHashMap.get(marker.getId());
        initViewsAndSetValues(view, toilet);
        return view;
    }

    private void initViewsAndSetValues(View view, Toilet toilet) {
        // The category is null when none of male, female or unisex is set, and that row is then
        // left untouched; the -1 id shows it with no label.
        String category = getCategory(toilet);
        if (category != null) {
            setText(view.findViewById(R.id.category), -1, category);
        }

        setText(view.findViewById(R.id.name), R.string.name, toilet.name);

        // Each true flag shows its label followed by the "yes" string; a false flag leaves the row
        // as the layout has it.
        if (toilet.paymentRequired) {
            setText(view.findViewById(R.id.payment_required), R.string.payment_required,
                    context.getString(R.string.yes));
        }
        if (toilet.keyRequired) {
            setText(view.findViewById(R.id.key_required), R.string.key_required,
                    context.getString(R.string.yes));
        }
        if (toilet.accessLimited) {
            setText(view.findViewById(R.id.access_limited), R.string.access_limited,
                    context.getString(R.string.yes));
        }
        if (toilet.parking) {
            setText(view.findViewById(R.id.parking), R.string.parking,
                    context.getString(R.string.yes));
        }

        String opens = getOpens(toilet);
        if (opens != null) {
            setText(view.findViewById(R.id.opens), R.string.opens, opens);
        }

        String openingHoursSchedule = toilet.openingHoursSchedule;
        // These string fields are called with isEmpty directly, so they must be non-null; an empty
        // string means the row is not shown.
        if (!openingHoursSchedule.isEmpty()) {
            setText(view.findViewById(R.id.opening_hours), R.string.opening_hours,
                    openingHoursSchedule);
        }

        String openingHoursNote = toilet.openingHoursNote;
        if (!openingHoursNote.isEmpty()) {
            setText(view.findViewById(R.id.opening_hours_note), R.string.opening_hours_note,
                    openingHoursNote);
        }

        String accessNote = toilet.accessNote;
        if (!accessNote.isEmpty()) {
            setText(view.findViewById(R.id.access_note), R.string.note,
                    accessNote);
        }

        String parkingNote = toilet.parkingNote;
        if (!parkingNote.isEmpty()) {
            setText(view.findViewById(R.id.parking_note), R.string.parking_note,
                    parkingNote);
        }

        // The accessibility block opens only if at least one accessible flag is set. That
        // guarantees getAccessibleCategory returns a non-null value inside it, so the category row
        // is always filled here.
        if (isAccessible(toilet)) {
            view.findViewById(R.id.accessibility).setVisibility(View.VISIBLE);

            String accessibleCategory = getAccessibleCategory(toilet);
            setText(view.findViewById(R.id.accessible_category), R.string.tick,
                    accessibleCategory);

            if (toilet.mlak) {
                setText(view.findViewById(R.id.mlak), R.string.tick,
                        context.getString(R.string.mlak));
            }

            if (toilet.accessibleParking) {
                setText(view.findViewById(R.id.accessible_parking), R.string.tick,
                        context.getString(R.string.parking2));
            }

            String accessibleNote = toilet.accessibleNote;
            if (!accessibleNote.isEmpty()) {
                setText(view.findViewById(R.id.accessible_note), R.string.note,
                        accessibleNote);
            }
        }

        // The features block appears only when hasFeatures finds at least one of the five flags
        // below set; each set flag then adds a row prefixed by the star string.
        if (hasFeatures(toilet)) {
            view.findViewById(R.id.features).setVisibility(View.VISIBLE);

            if (toilet.babyChange) {
                setText(view.findViewById(R.id.baby_change), R.string.star,
                        context.getString(R.string.baby_change));
            }
            if (toilet.showers) {
                setText(view.findViewById(R.id.showers), R.string.star,
                        context.getString(R.string.showers));
            }
            if (toilet.drinkingWater) {
                setText(view.findViewById(R.id.drinking_water), R.string.star,
                        context.getString(R.string.drinking_water));
            }
            if (toilet.sharpsDisposal) {
                setText(view.findViewById(R.id.sharps_disposal), R.string.star,
                        context.getString(R.string.sharps_disposal));
            }
            if (toilet.sanitaryDisposal) {
                setText(view.findViewById(R.id.sanitary_disposal), R.string.star,
                        context.getString(R.string.sanitary_disposal));
            }
        }

        TextView distance = view.findViewById(R.id.distance);
        // Set as plain text rather than HTML, and its visibility is not changed here.
        distance.setText(toilet.distance);
    }

    // A resource id of -1 means the text is shown without a bold label
    private void setText(TextView textView, int stringResourceId, String text) {
        // Builds "<b>label</b>text", so label "Parking" and text "Yes" give "<b>Parking</b>Yes".
        // No separator is added, so any spacing must come from the string resource. The data text
        // is parsed as HTML too.
        String stringToDisplay;
        if (stringResourceId != -1) {
            stringToDisplay = "<b>" + context.getString(stringResourceId) + "</b>" + text;
        } else {
            stringToDisplay = text;
        }
        textView.setText(Html.fromHtml(stringToDisplay));
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Order matters: both male and female wins first, then unisex beats a single gender. For
     * example, male and unisex set with female unset gives "Unisex".
     */
    private String getCategory(Toilet toilet) {
        if (toilet.male && toilet.female) {
            return "Male & Female";
        } else if (toilet.unisex) {
            return "Unisex";
        } else if (toilet.male) {
            return "Male";
        } else if (toilet.female) {
            return "Female";
        } else {
            return null;
        }
    }

    private String getOpens(Toilet toilet) {
        // "AllHours" reports "24 hours" only when there is no schedule and no note; otherwise it
        // returns null and the schedule and note rows describe the hours. "DaylightHours" always
        // reports, and any other value gives null.
        if (toilet.isOpen.equals("AllHours") &&
                toilet.openingHoursSchedule.isEmpty() && toilet.openingHoursNote.isEmpty()) {
            return "24 hours";
        } else if (toilet.isOpen.equals("DaylightHours")) {
            return "Daylight hours";
        } else {
            return null;
        }
    }

    private boolean isAccessible(Toilet toilet) {
        return toilet.accessibleMale || toilet.accessibleFemale || toilet.accessibleUnisex;
    }

    private String getAccessibleCategory(Toilet toilet) {
        // Same precedence as getCategory. For example, accessibleMale set with accessibleFemale
        // and accessibleUnisex unset gives "Male".
        if (toilet.accessibleMale && toilet.accessibleFemale) {
            return "Male & Female";
        } else if (toilet.accessibleUnisex) {
            return "Unisex";
        } else if (toilet.accessibleMale) {
            return "Male";
        } else if (toilet.accessibleFemale) {
            return "Female";
        } else {
            return null;
        }
    }

    private boolean hasFeatures(Toilet toilet) {
        return toilet.babyChange || toilet.showers || toilet.drinkingWater ||
                toilet.sharpsDisposal || toilet.sanitaryDisposal;
    }

}
