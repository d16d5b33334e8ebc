/*
 * Keeps one ImageLoader per URL in a static Hashtable shared by all callers. Registering an
 * existing URL merges the new loader's listeners into the stored one, and unregistering removes a
 * listener.
 */
package unnamed;

import java.util.Hashtable;

public final class ChannelRegistry {
    private static Hashtable channels = new Hashtable();

    public static void register(ImageLoader loader) {
        String url = loader.url;
        if (channels.containsKey(url)) {
            ImageLoader ld = ChannelRegistry.find(loader.url);
            ld.addListeners(loader.getListeners());
            return;
        } else {
            channels.put(loader.url, loader);
        }
    }

    public static ImageLoader find(String url) {
        if (channels.containsKey(url)) {
            return (ImageLoader) channels.get(url);
        }
        return null;
    }

    public static boolean contains(String url) {
        return channels.containsKey(url);
    }

    public static void unregister(String url, ResultListener listener) {
        // A null listener, a null URL or a blank URL is ignored.
        if ((listener != null) && (url != null) && (url.trim().length() >= 1)) {
            if (channels.containsKey(url)) {
                ImageLoader loader = ChannelRegistry.find(url);
                if (loader != null) {
                    loader.removeListener(listener);

                    // no listeners left: remove the channel and cache the loader
                    if (loader.getListeners().size() <= 0) {
                        channels.remove(url);
                        ImageCache.put(url, loader);
                    }
                }
            }
        }
    }
}
