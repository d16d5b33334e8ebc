/*
 * Runs one network command at a time on a single background thread and delivers the result to
 * whichever scene is registered as callback. requestCommand stores the command under the class
 * lock and starts the thread on the first call. Each pass of run() takes the pending command,
 * reads its arguments from the callback, calls the matching EpgApi or UserConfig operation, and
 * passes the result to handleData. For most commands the result is dropped if cancelled is set
 * during the call. When no command is pending, the thread loads a queued image or starts the next
 * download instead.
 */
package unnamed;

/**
 * Background worker that runs the requested network command and passes the result to the current scene.
 */
public final class NetworkWorker implements Runnable {
	/**
	 * Set when the worker thread is started; later requests only replace the pending command.
	 */
	private static boolean running = false;
	private static int command = -1;
	/**
	 * Handoff slot between callers and the worker, guarded by the class lock; a request not yet
	 * taken is overwritten by a newer one, and -1 means empty.
	 */
	private static int pendingCommand = -1;
	/**
	 * Cleared at the start of every pass, so a cancel affects only the command running at that
	 * moment.
	 */
	private static boolean cancelled = false;
	/**
	 * With no callback set, passes do nothing but sleep.
	 */
	public static Scene callback;
	/**
	 * Returns the flag it was given.
	 */
	public static boolean setCancelled(boolean flag) {
		boolean value = flag;
		cancelled = flag;
		return value;
	}
	
	public static void requestCommand(int cmd) {
		// The running download is stopped before the new command is queued.
		DownloadManager.stopCurrent();
		synchronized (NetworkWorker.class) {
			pendingCommand = cmd;
		}
		// Starts the loop at most once while running stays set.
		if (!running) {
			running = true;
			Thread thread;
			(thread = new Thread(new NetworkWorker())).start();
		}
	}
	
	public final void run() {
		while(running) {
			cancelled = false;
			synchronized (NetworkWorker.class) {
				if (-1 != pendingCommand) {
					command = pendingCommand;
					pendingCommand = -1;
				}
			}
			
			if (callback != null) {
				Object[] args = null;
				// The scene's arguments are only fetched when a command is active.
				if (command != -1) {
					args = callback.getArgs();
				}
				
				if (command == 0) {
					callback.handleMessage("\u4e0b\u8f7d\u8282\u76ee\u5355");
					Product product = EpgApi.getEpgMenu();
					command = -1;
					callback.handleData(product);
				} else if (command == 1) {
					ResourceTools.log("GET_USERINFO ....");
					callback.handleMessage("\u6b63\u83b7\u53d6\u7528\u6237\u8d44\u6599...");
					Object result = UserConfig.downloadUserInfo();
					command = -1;
					if (result == null) {
						result = UserConfig.instance;
					}
					
					callback.handleData(result);
				} else if (command == 2) {
					ResourceTools.log("UPDATE_USERINFO ....");
					String[] result = UserConfig.updateUserInfo();
					command = -1;
					callback.handleData(result);
				} else if (4 == command) {
					callback.handleMessage("\u9a8c\u8bc1\u7528\u6237");
					LoginRequest result = LoginRequest.create();
					command = -1;
					callback.handleData(result);
				} else if (command == 8) {
					ResourceTools.log("GET_NODE_LIST ....");
					// viewType defaults to "1" when only the product is passed. The product's
					// child list is cleared before the fetch so it is refilled rather than
					// appended to.
					if (args != null && args.length > 0) {
						Product product = (Product)args[0];
						String viewType = "1";
						if (args.length > 1) {
							viewType = (String)args[1];
						}
						
						Product result = null;
						if (!cancelled) {
							Product product2 = product;
							product.children.removeAllElements();
							result = EpgApi.getNodeList(product, viewType);
						}
						
						if (!cancelled) {
							callback.handleData(result);
						}
					}
					
					// continue skips the 500 ms sleep, so the next pass starts at once; the same
					// holds for commands 9, 11, 10 and 12.
					command = -1;
					continue;
				} else if (command == 9) {
					ResourceTools.log("GET_LIVEDATA ....");
					if (args != null && args.length > 0) {
						Product product = (Product)args[0];
						Product result = null;
						if (!cancelled) {
							Product product2 = product;
							product.children.removeAllElements();
							result = EpgApi.getLiveInfo(product);
						}
						
						if (!cancelled) {
							callback.handleData(result);
						}
					}
					
					command = -1;
					continue;
				} else if (command == 11) {
					ResourceTools.log("GET_PROGINFO ....");
					if (args != null && args.length > 0) {
						Product product = (Product)args[0];
						Product result = null;
						if (!cancelled) {
							Product product2 = product;
							product.children.removeAllElements();
							result = EpgApi.getProgInfo(product);
						}
						
						if (!cancelled) {
							callback.handleData(result);
						}
					}
					
					command = -1;
					continue;
				} else if (command == 10) {
					ResourceTools.log("GET_PLAYURL ....");
					if (args != null && args.length > 0) {
						Product product = (Product)args[0];
						Product result = null;
						if (!cancelled) {
							result = EpgApi.getPlayUrl(product);
						}
						
						if (!cancelled) {
							callback.handleData(result);
						}
					}
					
					command = -1;
					continue;
				} else if (command == 12) {
					ResourceTools.log("GET_SEARCH_PROG  ....");
					if (args != null && args.length > 0) {
						Product product = (Product)args[0];
						String viewType = (String)args[1];
						String viewValue = (String)args[2];
						Object result = null;
						if (!cancelled) {
							result = EpgApi.search(product, viewType, viewValue);
						}
						
						if (!cancelled) {
							callback.handleData(result);
						}
					}
					
					command = -1;
					continue;
				} else if (13 == command) {
					ResourceTools.log("GET_PRODUCT_LIST ....");
					Product product = null;
					if (!cancelled) {
						product = EpgApi.getProductOrders();
					}
					
					command = -1;
					if (!cancelled) {
						callback.handleData(product);
					}
				} else if (14 == command) {
					ResourceTools.log("GET_FAVORITE_LIST ....");
					Product product = (Product)args[0];
					Object result = null;
					if (!cancelled) {
						result = EpgApi.getFavorites(product);
					}
					
					command = -1;
					if (!cancelled) {
						callback.handleData(result);
					}
				} else if (15 == command) {
					ResourceTools.log("UPDATE_FAVORITE ....");
					Product product = (Product)args[0];
					String op = args[1].toString();
					String[] result = null;
					if (!cancelled) {
						result = EpgApi.updateFavorite(product, op);
					}
					
					command = -1;
					if (!cancelled) {
						callback.handleData(result);
					}
				} else if (3 == command) {
					ResourceTools.log("GET_BOOKLIVERESULT ....");
					Product product = (Product)args[0];
					String[] result = null;
					if (!cancelled) {
						result = EpgApi.bookProgram(product);
					}
					
					command = -1;
					if (!cancelled) {
						callback.handleData(result);
					}
				} else if (5 == command) {
					ResourceTools.log("UPDATE_PRODUCT ....");
					Product product = (Product)args[0];
					String op = args[1].toString();
					String[] result = null;
					if (!cancelled) {
						result = EpgApi.subscribe(product, op);
					}
					
					command = -1;
					if (!cancelled) {
						callback.handleData(result);
					}
				} else if (16 == command) {
					ResourceTools.log("GET_RECOMMANDRESULT ....");
					String[] params = (String[])args;
					System.out.println(params[0]);
					System.out.println(params[1]);
					System.out.println(params[2]);
					String[] result = null;
					if (!cancelled) {
						result = EpgApi.recommend(params[0], params[1], params[2]);
					}
					
					command = -1;
					if (!cancelled) {
						callback.handleData(result);
					}
				} else if (ImageCache2.size() > 0) {
					ImageLoader loader = ImageCache2.peekLatest();
					loader.load();
					ImageCache2.remove(loader.url);
				} else {
					DownloadManager.startNextDownload();
				}
			}
			
			// Other passes pause 500 ms, which sets how often pending work is polled.
			try {
				Thread.sleep(500L);
			} catch (Exception e) {
				Exception e1 = e;
				e.printStackTrace();
			}
		}
		
		running = false;
	}
}
