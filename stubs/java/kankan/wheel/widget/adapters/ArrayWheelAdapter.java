// Stand-in for the wheel picker widget's ArrayWheelAdapter: wheel items taken from an array, shown
// by their text (toString()).
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (items == null || index < 0 || index >= items.length) {
            return null;
        }
        T item = items[index];
        if (item instanceof CharSequence) {
            return (CharSequence) item;
        }
        return item == null ? "" : item.toString();
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }
}
