/*
 * A single getter for the id; its stability across recreation is up to the implementing activity.
 */
package tiny.lib.misc.app;

/**
 * An activity with an instance id that survives recreation; ActivityStack keys its entries by it.
 */
public interface KeyedActivity {
	int getExInstanceId();
}
