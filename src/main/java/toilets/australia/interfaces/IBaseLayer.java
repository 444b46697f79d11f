/*
 * Callback that receives a new GoogleMap map type for the base layer.
 */
package toilets.australia.interfaces;

public interface IBaseLayer {

    void onLayerChange(int newMapType);

}
