/*
 * Runs network requests on one background thread and passes their results to the shared
 * BaseFunction. A caller gives setKey a request code; setKey yields DownloadManager, stores the
 * code under the class lock and starts the worker through doAction if none is running. run wakes
 * every 500 ms while isRun holds and moves the pending code into key, also saving it in preRequest
 * for resetAction. It reads parameters from function, calls the matching EpgMenu, UserInfo or
 * WonLogonResponse method and hands the result to function.setResult. isIntermit is cleared at the
 * start of each pass, and when another thread sets it during a pass, that pass skips the fetch,
 * the delivery, or both. When no request is pending, a pass builds one queued image or starts
 * DownloadManager.
 */
package com.http;

import com.file.DownloadManager;
import com.image.ImageHolder;
import com.image.ImageLoaderManager;
import com.model.BaseFunction;
import com.model.EpgMenu;
import com.model.Node;
import com.model.UserInfo;
import com.model.WonLogonResponse;
import com.tools.Tools;

public class Request implements Runnable{
	/**
	 * True while a worker loop is running; doAction checks it and the loop's finally block clears
	 * it.
	 */
	public static boolean isRun = false;
	/**
	 * Code the worker is handling in the current pass; -1 means none, and each branch resets it
	 * after use.
	 */
	private static int key = -1;
	/**
	 * Pending code from setKey, read and cleared under the Request.class lock; a second setKey
	 * before pickup replaces the first.
	 */
	private static int request = -1;
	/**
	 * Last code the worker took, replayed by resetAction.
	 */
	private static int preRequest = -1;
	private static boolean isIntermit = false;
	
	private final static int SLEEPTIMES = 500;

	public static BaseFunction function;

	/**
	 * Request codes given to setKey; each one selects a single branch in run.
	 */
	public static final int GET_EPG = 0;

	public static final int GET_USERINFO = 1;

	public static final int UPDATE_USERINFO = 2;

	public static final int GET_BOOKLIVERESULT = 3;
	public static final int LOGIN_ON = 0x04;
	public static final int UPDATE_PRODUCT = 0x05;	
	public static final int GET_NODE_LIST = 8;
	public static final int GET_LIVEDATA = 9;
	public static final int GET_PLAYURL = 10;
	public static final int GET_PROGINFO = 11;
	public static final int GET_SEARCH_PROG = 12;
	public static final int GET_PRODUCT_LIST = 13;
	public static final int GET_FAVORITE = 14;
	public static final int UPDATE_FAVORITE = 15;
	public static final int GET_RECOMMANDRESULT = 16;
	
	public static final int BUF_SIZE = 5*1024;

	/**
	 * Returns the value it stored so it can be used inside an expression.
	 */
	public static boolean setIntermit(boolean b) {
		isIntermit = b;
		return b;
	}
	
	public static void setKey(int k) {
		// Called before the new request is queued, so downloads give way to it.
		DownloadManager.yield();
		synchronized (Request.class) {
			request = k;
		}
		doAction();
	}
	
	public void run() {
		Object obj;
		Object[] objs;
		Node node;
		String page;
		String key2;
		String type;
		String[] tmp;

		try {
		while (isRun) {
								
			// Cleared on every pass, so an interruption only affects the request handled in the
			// pass where it was set.
			setIntermit(false);
				
			// The handoff is atomic; when nothing is pending, key keeps its value, which is -1
			// after any branch has run.
			synchronized (Request.class) {
				if (-1 != request) {
					key = request;
					preRequest = key;
					request = -1;
				}
			}
			
			// Without a function the loop only sleeps, and a taken key waits here until one is
			// set.
			if(function != null){
				objs = null;
				if (key != -1) {
					objs = function.getParameters();
				}
				if (key == GET_EPG) {
					function.setStatus ("下载节目单");
					obj = EpgMenu.getEpgMenu();
					key = -1;
					function.setResult(obj);
				} else if (key == GET_USERINFO) {
					Tools.Println("GET_USERINFO ....");
					function.setStatus ("正获取用户资料...");
					obj = UserInfo.downLoadUserInfo();
					key = -1;
					// When the download returns null, the cached UserInfo.iUserInfo is delivered
					// instead.
					if (obj == null) {
						obj = UserInfo.iUserInfo;
					}
					function.setResult(obj);
				} else if (key == UPDATE_USERINFO) {
					Tools.Println("UPDATE_USERINFO ....");
	
					obj = UserInfo.updateUserInfo();
					key = -1;
					function.setResult(obj);
				} else if ( LOGIN_ON == key ) {
					function.setStatus ("验证用户");
					obj = WonLogonResponse.WonLogon();
					key = -1;
					function.setResult(obj);				
				}else if (key == GET_NODE_LIST) {
					Tools.Println("GET_NODE_LIST ....");
					if (objs != null && objs.length > 0) {
						node = (Node) objs[0];
						page = "1";
						// Example: parameters {node, "3"} fetch page 3, while {node} alone fetches
						// page "1".
						if (objs.length > 1) {
							page = (String) objs[1];
						}
						obj = null;
						if (!isIntermit) {
							node.removeAllNodes();
							obj = EpgMenu.getEpgNodeList(node, page);
						}
						// Checked again after the fetch so that a result arriving after an
						// interruption is dropped instead of delivered.
						if (!isIntermit) {
							function.setResult(obj);
						}
					}
					key = -1;
					// continue skips the sleep, so the next pending request or queued image is
					// handled at once.
					continue;
				} else if (key == GET_LIVEDATA) {
					Tools.Println("GET_LIVEDATA ....");
					if (objs != null && objs.length > 0) {
						node = (Node) objs[0];
						obj = null;
						if (!isIntermit) {
							node.removeAllNodes();
							obj = EpgMenu.getLiveData(node);
						}
						if (!isIntermit) {
							function.setResult(obj);
						}
					}
					key = -1;
					continue;
				} else if (key == GET_PROGINFO) {
					Tools.Println("GET_PROGINFO ....");
					if (objs != null && objs.length > 0) {
						node = (Node) objs[0];
						obj = null;
						if (!isIntermit) {
							node.removeAllNodes();
							obj = EpgMenu.getProgInfo(node);
						}
						if (!isIntermit) {
							function.setResult(obj);
						}
					}
					key = -1;
					continue;
				} else if ( key == GET_PLAYURL) {
					Tools.Println("GET_PLAYURL ....");
					if (objs != null && objs.length > 0) {
						node = (Node) objs[0];
						obj = null;
						if (!isIntermit) {
							obj = EpgMenu.getPlayUrl(node);
						}
						if (!isIntermit) {
							function.setResult(obj);
						}
					}
					key = -1;
					continue;
				} else if ( key == GET_SEARCH_PROG) {
					Tools.Println("GET_SEARCH_PROG  ....");
					// With fewer than three parameters nothing is fetched, but key is still reset
					// below.
					if (objs != null && objs.length > 2) {
						node = (Node) objs[0];
						// Parameters hold three elements here: node, page and search key.
						page = (String) objs[1];
						key2 = (String)objs[2];
						obj = null;
						if (!isIntermit) {
							obj = EpgMenu.getSearchResult(node,page,key2);
						}
						if (!isIntermit) {
							function.setResult(obj);
						}
					}
					key = -1;
					continue;
				} else if ( GET_PRODUCT_LIST == key) {
					Tools.Println("GET_PRODUCT_LIST ....");				
					obj = null;
					if (!isIntermit) {
						obj = EpgMenu.getProductInfo();
					}
					key = -1;
					if (!isIntermit) {
						function.setResult(obj); 
					}		
				} else if ( GET_FAVORITE == key) {
					Tools.Println("GET_FAVORITE_LIST ....");				
					// Unlike the list branches, these branches read their parameters without a
					// length check, so the caller must supply the node, plus a type for the update
					// requests.
					node = (Node) objs[0];
					obj = null;
					if (!isIntermit) {
						obj = EpgMenu.getFavoriteList(node);						
					}
					key = -1;
					if (!isIntermit) {
						function.setResult(obj); 
					}		
				} else if ( UPDATE_FAVORITE == key) {
					Tools.Println("UPDATE_FAVORITE ....");				
					node = (Node) objs[0];
					type = objs[1].toString();
					obj = null;
					if (!isIntermit) {
						obj = EpgMenu.updateFavorite(node,type);
					}
					key = -1;
					if (!isIntermit) {
						function.setResult(obj); 
					}		
				} else if ( GET_BOOKLIVERESULT == key) {
					Tools.Println("GET_BOOKLIVERESULT ....");				
					node = (Node) objs[0];
					obj = null;
					if (!isIntermit) {
						obj = EpgMenu.getBookLiveResult(node);						
					}
					key = -1;
					if (!isIntermit) {
						function.setResult(obj); 
					}		
				} else if ( UPDATE_PRODUCT == key) {
					Tools.Println("UPDATE_PRODUCT ....");				
					node = (Node) objs[0];
					type = objs[1].toString();
					obj = null;
					if (!isIntermit) {
						obj = EpgMenu.getUpdateProudctResult(node,type);						
					}
					key = -1;
					if (!isIntermit) {
						function.setResult(obj); 
					}		
				} else if ( GET_RECOMMANDRESULT == key) {
					Tools.Println("GET_RECOMMANDRESULT ....");
					// The parameters must be a String array of at least three entries for this
					// cast and these reads.
					tmp = (String[])objs;
					System.out.println(tmp[0]);
					System.out.println(tmp[1]);
					System.out.println(tmp[2]);
					
					obj = null;
					if (!isIntermit) {
						obj = EpgMenu.sendCommendMSM(tmp[0],tmp[1],tmp[2]);						
					}
					key = -1;
					if (!isIntermit) {
						function.setResult(obj); 
					}		
				} else {
					// No pending request: load queued images, otherwise resume downloads
					if (ImageLoaderManager.size() > 0) {
						// Only one image is built per pass, followed by the usual sleep.
						ImageHolder holder = ImageLoaderManager.get();
						holder.createImage();
						ImageLoaderManager.remove(holder.url);
					} else {
						DownloadManager.start();			
					}
				}
			}

  			try {
				 Thread.sleep(SLEEPTIMES);
	  		}
			catch ( Exception ex ) {
				ex.printStackTrace();			
			}
		}
		} finally {
			// Runs even when a branch throws, so a later doAction can start a fresh worker.
			key = -1;
			isRun = false;
		}
	}

	public static void doAction() {
		// If a worker is already running, it picks up the newly queued code on its next pass.
		if (!isRun) {
			isRun = true;
			Thread curThread = new Thread(new Request());
			curThread.start();
		}
	}

	
	public static void resetAction() {
		// While preRequest is still -1, request becomes -1 and nothing is queued, but an idle
		// worker is still started.
		Request.setKey(preRequest);
	}
}
