// Stand-in for the kankan wheel widget library, which can't be had here: a working replacement
// written from the app's callers (views/SelectLocationViewHelper).
package kankan.wheel.widget.adapters;

import android.content.Context;

import java.util.List;

/**
 * A wheel of the items of a list. The list is read live, so a wheel shows its changes once it is
 * given the adapter again.
 */
public class ListWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final List<T> items;

    public ListWheelAdapter(Context context, List<T> items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    public T getItemObject(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public CharSequence getItemText(int index) {
        T item = getItemObject(index);
        return item instanceof CharSequence ? (CharSequence) item : item == null ? null : String.valueOf(item);
    }
}
