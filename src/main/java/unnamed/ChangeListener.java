/*
 * Callback interface through which views learn of changed named values and of item icons that have
 * finished loading.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public interface ChangeListener {

    public abstract void onValueChanged(String name, String value);

    public abstract void onItemImageChanged(IconLoader loader, Image iconImg);
}
