/*
 * Callback invoked after an accessibility filter preference has been saved.
 */
package toilets.australia.interfaces;

public interface IAccessibility {

    void onAccessibilityChanged();

}
