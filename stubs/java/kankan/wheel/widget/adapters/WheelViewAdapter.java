// Stand-in for the wheel picker widget's WheelViewAdapter: supplies the item views a WheelView
// shows.
package kankan.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * The view for item index, reusing convertView when it is one of this adapter's views; null
     * when index is out of range.
     */
    View getItem(int index, View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
