// Stand-in for kankan android-wheel's kankan.wheel.widget.OnWheelChangedListener (the current item
// of a WheelView changed).
package kankan.wheel.widget;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
