/*
 * Holds shared widgets by name in one static Hashtable, so scenes can fetch templates such as
 * "title" or "foot"; removeScene also detaches the widget from its parent before dropping it.
 */
package unnamed;

import java.util.Hashtable;

public final class SceneRegistry {
    private static Hashtable scenes = new Hashtable();

    public static Widget getScene(String name) {
        return (Widget) scenes.get(name);
    }

    /**
     * A second put under the same name replaces the earlier widget; Hashtable rejects a null name
     * or widget with NullPointerException.
     */
    public static void putScene(String name, Widget widget) {
        scenes.put(name, widget);
    }

    public static void removeScene(String name) {
        if (!scenes.containsKey(name)) {
            return;
        }
        Widget widget = (Widget) scenes.get(name);
        Widget parent = widget.getParent();
        if (parent != null) {
            parent.removeChild(widget);
        }
        scenes.remove(name);
        widget.refresh();
    }
}
