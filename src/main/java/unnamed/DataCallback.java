/*
 * Callback contract: read items as an array, append one item, set a title.
 */
package unnamed;

public interface DataCallback {
	Object[] getItems();
	void addItem(Object item);
	void setTitle(String title);
}
