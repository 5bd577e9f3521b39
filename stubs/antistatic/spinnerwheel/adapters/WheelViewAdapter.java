// Stand-in for android-spinnerwheel's wheel adapter interface: the items a wheel shows.
package antistatic.spinnerwheel.adapters;

public interface WheelViewAdapter {
	int getItemsCount();

	/** Text of the item at index, 0 to getItemsCount() - 1. */
	CharSequence getItemText(int index);
}
