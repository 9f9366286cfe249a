// Stand-in for the kankan wheel widget library, which can't be had here: a working replacement
// written from the app's callers (views/Select*ViewHelper).
package kankan.wheel.widget;

/**
 * Told when a wheel's current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
