/*
 * Handles the base-map choice in the drawer. Tapping roads or satellite shows that item's check
 * icon, hides the other, passes the matching GoogleMap map type to GoogleMapUtils, and then closes
 * the drawer.
 */
package toilets.australia.listeners;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.GoogleMap;

import toilets.australia.R;
import toilets.australia.interfaces.IBaseLayer;
import toilets.australia.utils.GoogleMapUtils;

public class MainActivityClickListener implements View.OnClickListener {
    private IBaseLayer iBaseLayer;
    private DrawerLayout drawerLayout;
    private ImageView ivRoadCheck;
    private ImageView ivSatelliteCheck;

    /**
     * GoogleMapUtils must implement IBaseLayer for this assignment to compile.
     */
    public MainActivityClickListener(GoogleMapUtils googleMapUtils, DrawerLayout drawerLayout,
                                     ImageView ivRoadCheck, ImageView ivSatelliteCheck) {
        this.iBaseLayer = googleMapUtils;
        this.drawerLayout = drawerLayout;
        this.ivRoadCheck = ivRoadCheck;
        this.ivSatelliteCheck = ivSatelliteCheck;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.roads:
                ivRoadCheck.setVisibility(View.VISIBLE);
                ivSatelliteCheck.setVisibility(View.GONE);
                iBaseLayer.onLayerChange(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case R.id.satellite:
                ivSatelliteCheck.setVisibility(View.VISIBLE);
                ivRoadCheck.setVisibility(View.GONE);
                // Hybrid is used for the satellite item: satellite imagery with road and place
                // labels on top.
                iBaseLayer.onLayerChange(GoogleMap.MAP_TYPE_HYBRID);
                break;
        }

        // The drawer closes after any click routed here, even from a view that matches neither
        // case.
        closeDrawer();
    }

    private void closeDrawer() {
        // Gravity.LEFT closes the drawer attached to the left edge.
        drawerLayout.closeDrawer(Gravity.LEFT);
    }
}
