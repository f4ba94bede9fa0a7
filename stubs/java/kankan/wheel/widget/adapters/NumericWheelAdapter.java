// Stand-in for the wheel picker widget's NumericWheelAdapter (in the variant this app uses): wheel
// items are the integers minValue..maxValue, formatted with an optional String.format pattern
// (e.g. "%02d"). record_select is the index of the recorded selection: its text is drawn dark and
// the others grey.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.widget.TextView;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private static final int SELECTED_TEXT_COLOR = 0xFF020202;
    private static final int OTHER_TEXT_COLOR = 0xFFA2A2A2;

    private final int minValue;
    private final int maxValue;
    private final String format;
    private int record_select;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, int record_select) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        this.record_select = record_select;
    }

    public void setRecord_select(int record_select) {
        this.record_select = record_select;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    @Override
    public int getItemsCount() {
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    protected void configureTextView(TextView view, int index) {
        super.configureTextView(view, index);
        view.setTextColor(index == record_select ? SELECTED_TEXT_COLOR : OTHER_TEXT_COLOR);
    }
}
