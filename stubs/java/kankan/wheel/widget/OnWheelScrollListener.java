// Stand-in for the wheel picker widget's OnWheelScrollListener: told when the user starts and
// finishes scrolling a WheelView.
package kankan.wheel.widget;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
