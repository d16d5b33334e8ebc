/*
 * Holds a static FIFO of integer command codes and runs them one at a time against the listener.
 * enqueue adds codes, skipping -1 and any already queued. processNext takes the oldest, reads its
 * parameters from listener.getItems, runs the matching EpgService, AppConfig or LoginResult call,
 * and hands the result to listener.addItem. For most codes the result is dropped if the cancel
 * flag was set during the call. start5 sets running and starts an UpdateLoop thread and a PollLoop
 * thread, and stop clears running.
 */
package unnamed;

import java.util.Vector;

public class  Navigator2 {
    /**
     * Volatile, so the writes made by start5 and stop are seen by other threads without locking.
     */
    public static volatile boolean running = false;
    /**
     * Code that processNext is handling or handled last; -1 until the first command is dequeued.
     */
    public static int currentCommand = -1;
    private static int lastCommand = -1;

    /**
     * Cleared when processNext starts. It is checked before each service call and again before
     * delivery, so setting it during a call discards that result.
     */
    private static volatile boolean cancelled = false;

    /**
     * Returns the value just stored.
     */
    public static boolean setCancelled(boolean value) {
        return cancelled = value;
    }

    public static DataCallback listener;

    /**
     * Oldest command first; holds Integer objects, as Vector stores objects only.
     */
    public static Vector pendingCommands = new Vector();

    /**
     * -1 is ignored, and a code already waiting is not added again, so enqueue(8) twice leaves one
     * entry.
     */
    public static void enqueue(int command) {
        if (command == -1) return;
        if (isQueued(command)) return;
        pendingCommands.addElement(new Integer(command));
        lastCommand = command;
    }

    private static boolean isQueued(int command) {
        for (int i = 0; i < pendingCommands.size(); i++) {
            if (((Integer) pendingCommands.elementAt(i)).intValue() == command) return true;
        }
        return false;
    }

    /**
     * Clears the cancel flag first, so a cancellation left over from an earlier command cannot
     * suppress this one. An empty queue returns at once.
     */
    public static void processNext() {
        setCancelled(false);
        if (pendingCommands.size() < 1) return;
        Integer cmd = (Integer) pendingCommands.elementAt(0);
        pendingCommands.removeElementAt(0);
        lastCommand = cmd.intValue();
        currentCommand = lastCommand;
        if (currentCommand == -1) return;

        // Parameters are read once, before the branch, and each code expects its own layout in
        // this array.
        Object[] params = null;
        if (listener != null) {
            params = listener.getItems();
        }
        if (listener != null) {
            if (currentCommand == 0) {
                listener.setTitle("下载节目单");
                EpgNode result = EpgService.fetchEpgMenu();
                listener.addItem(result);
            }
            else if (currentCommand == 1) {
                Tools.log("GET_USERINFO ....");
                listener.setTitle("正获取用户资料...");
                // A null user-info result falls back to AppConfig.defaultUserInfo before it is
                // delivered.
                Object result = AppConfig.getUserInfo();
                if (result == null) {
                    result = AppConfig.defaultUserInfo;
                }
                listener.addItem(result);
            }
            else if (currentCommand == 2) {
                Tools.log("UPDATE_USERINFO ....");
                String[] result = AppConfig.getSettings();
                listener.addItem(result);
            }
            else if (4 == currentCommand) {
                listener.setTitle("验证用户");
                LoginResult result = LoginResult.login();
                listener.addItem(result);
            }
            else if (currentCommand == 8) {
                Tools.log("GET_NODE_LIST ....");
                // Code 8 needs an EpgNode at index 0 and takes an optional page string at index 1:
                // {node} fetches page "1", and {node, "3"} fetches page "3".
                if (params != null && params.length > 0) {
                    EpgNode node = (EpgNode) params[0];
                    String pageIndex = "1";
                    if (params.length > 1) {
                        pageIndex = (String) params[1];
                    }
                    EpgNode result = null;
                    if (!cancelled) {
                        node.prepare();
                        result = EpgService.fetchNodePage(node, pageIndex);
                    }
                    if (!cancelled) {
                        listener.addItem(result);
                    }
                }
            }
            else if (currentCommand == 9) {
                Tools.log("GET_LIVEDATA ....");
                if (params != null && params.length > 0) {
                    EpgNode node = (EpgNode) params[0];
                    EpgNode result = null;
                    if (!cancelled) {
                        node.prepare();
                        result = EpgService.fetchLiveInfo(node);
                    }
                    if (!cancelled) {
                        listener.addItem(result);
                    }
                }
            }
            else if (currentCommand == 11) {
                Tools.log("GET_PROGINFO ....");
                if (params != null && params.length > 0) {
                    EpgNode node = (EpgNode) params[0];
                    EpgNode result = null;
                    if (!cancelled) {
                        node.prepare();
                        result = EpgService.fetchProgInfo(node);
                    }
                    if (!cancelled) {
                        listener.addItem(result);
                    }
                }
            }
            else if (currentCommand == 10) {
                Tools.log("GET_PLAYURL ....");
                if (params != null && params.length > 0) {
                    EpgNode node = (EpgNode) params[0];
                    EpgNode result = null;
                    if (!cancelled) {
                        // Unlike codes 8, 9 and 11, code 10 calls no prepare on the node first.
                        result = EpgService.fetchPlayUrl(node);
                    }
                    if (!cancelled) {
                        listener.addItem(result);
                    }
                }
            }
            else if (currentCommand == 12) {
                Tools.log("GET_SEARCH_PROG  ....");
                // The search needs at least three parameters: a node, then two strings; with
                // fewer, nothing is delivered.
                if (params != null && params.length > 2) {
                    EpgNode node = (EpgNode) params[0];
                    String program = (String) params[1];
                    String search = (String) params[2];
                    Object result = null;
                    if (!cancelled) {
                       result = EpgService.searchPrograms(node,program,search);
                    }
                    if (!cancelled) {
                       listener.addItem(result);
                    }
                }
            }
            else if (13 == currentCommand) {
                Tools.log("GET_PRODUCT_LIST ....");
                EpgNode mainNode = null;
                if (!cancelled) {
                    mainNode = EpgService.fetchProducts();
                }
                if (!cancelled) {
                    listener.addItem(mainNode);
                }
            }
            else if (14 == currentCommand) {
                Tools.log("GET_FAVORITE_LIST ....");
                // Codes 14, 15, 3 and 5 index params with no null or length check, so the listener
                // must supply the node, plus a second element for 15 and 5.
                EpgNode node = (EpgNode) params[0];
                Object result = null;
                if (!cancelled) {
                    result = EpgService.fetchFavorites(node);
                }
                if (!cancelled) {
                    listener.addItem(result);
                }
            }
            else if (15 == currentCommand) {
                Tools.log("UPDATE_FAVORITE ....");
                EpgNode node = (EpgNode) params[0];
                String favUrl = params[1].toString();
                String[] result = null;
                if (!cancelled) {
                    result = EpgService.updateFavorite(node,favUrl);
                }
                if (!cancelled) {
                    listener.addItem(result);
                }
            }
            else if (3 == currentCommand) {
                Tools.log("GET_BOOKLIVERESULT ....");
                EpgNode node = (EpgNode) params[0];
                String[] result = null;
                if (!cancelled) {
                   result = EpgService.bookProgram(node);
                }
                if (!cancelled) {
                   listener.addItem(result);
                }
            }
            else if (5 == currentCommand) {
                Tools.log("UPDATE_PRODUCT ....");
                EpgNode node = (EpgNode) params[0];
                String subUrl = params[1].toString();
                String[] result = null;
                if (!cancelled) {
                   result = EpgService.subscribeProgram(node,subUrl);
                }
                if (!cancelled) {
                   listener.addItem(result);
                }
            }
            else if (16 == currentCommand) {
                Tools.log("GET_RECOMMANDRESULT ....");
                // The whole parameter array is cast, so getItems must return an array whose
                // runtime type is String[] with at least three elements.
                String[] temp_str = (String[]) (String[])params;
                System.out.println(temp_str[0]);
                System.out.println(temp_str[1]);
                System.out.println(temp_str[2]);
                String[] result = null;
                if (!cancelled) {
                    result = EpgService.recommendFriends(temp_str[0],temp_str[1],temp_str[2]);

                }
                if (!cancelled) {
                    listener.addItem(result);
                }
            }
        }
    }

    /**
     * Acts only when DownloadTask.finished is false and ImageCache holds loaders. It loads the
     * first one, then removes it from the cache by its url.
     */
    public static void playNextTrack() {
        if (!DownloadTask.finished && ImageCache.getCount() > 0) {
            IconLoader loader = ImageCache.getFirstImageLoad();
            loader.load();
            ImageCache.removeImageLoad(loader.url);
        }
    }

    /**
     * Waits 500 ms, ignoring interruption, before setting running and starting both threads.
     */
    public static void start5() {
        try {
            Thread.sleep(500L);
        } catch (Exception e) {
        }
        running = true;
        new Thread(new UpdateLoop()).start();
        new Thread(new PollLoop()).start();
    }

    /**
     * Only clears the flag; the started threads are not joined here.
     */
    public static void stop() {
        running = false;
    }
}
