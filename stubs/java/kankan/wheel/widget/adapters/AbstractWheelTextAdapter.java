// Stand-in for the wheel picker widget's AbstractWheelTextAdapter: base of adapters whose items are
// texts. Each item view is inflated from the item layout (setItemResource) with its text in the
// view setItemTextResource names, or is a plain centred TextView when no layout is set or the
// layout has no such text view. getTextViews() lists the text views this adapter made.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** Colour of texts in code-made item views. */
    protected static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    /** Text size (sp) of code-made item views. */
    protected static final int DEFAULT_TEXT_SIZE = 18;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    private final List<TextView> textViews = new ArrayList<TextView>();
    private final Map<View, TextView> itemTexts = new IdentityHashMap<View, TextView>();
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context) {
        this(context, 0, 0);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    /** The text of item index, or null when index is out of range. */
    public abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /** Every text view this adapter has made, in creation order. */
    public List<TextView> getTextViews() {
        return textViews;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView;
        TextView text = view != null ? itemTexts.get(view) : null;
        if (text == null) {
            view = createItemView(parent);
            text = itemTexts.get(view);
        }
        configureTextView(text, index);
        return view;
    }

    /** Sets the item's text; subclasses may also style it. */
    protected void configureTextView(TextView view, int index) {
        CharSequence s = getItemText(index);
        view.setText(s == null ? "" : s);
    }

    private View createItemView(ViewGroup parent) {
        View view = null;
        TextView text = null;
        if (itemResourceId != 0) {
            try {
                view = inflater.inflate(itemResourceId, parent, false);
            } catch (RuntimeException e) {
                view = null;
            }
        }
        if (view != null) {
            if (itemTextResourceId != 0) {
                View t = view.findViewById(itemTextResourceId);
                if (t instanceof TextView) {
                    text = (TextView) t;
                }
            }
            if (text == null && view instanceof TextView) {
                text = (TextView) view;
            }
        }
        if (text == null) {
            text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setTextColor(DEFAULT_TEXT_COLOR);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                    context.getResources().getDisplayMetrics());
            text.setPadding(0, pad, 0, pad);
            text.setSingleLine(true);
            view = text;
        }
        itemTexts.put(view, text);
        textViews.add(text);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    /** Tells the wheels showing this adapter that its items changed. */
    protected void notifyDataChangedEvent() {
        for (DataSetObserver o : new ArrayList<DataSetObserver>(observers)) {
            o.onChanged();
        }
    }
}
