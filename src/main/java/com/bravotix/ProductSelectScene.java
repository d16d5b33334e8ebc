/*
 * Builds a full-screen product ordering screen: a list of products filled from a node's children,
 * a left soft key to order and a right soft key to go back or cancel. Ordering either starts the
 * request at once or first shows a confirmation dialog, whose answer comes back into
 * ActionKeyReleased. A request registers this scene as Request.function, resets the user status to
 * -1, calls Request.setKey with 5 and shows a progress spinner. The reply reaches setResult, which
 * acts only while loading: it removes the spinner, returns to preScene and shows a message on
 * preView for three seconds. The caller must set preScene and preView before the scene is used.
 */
package com.bravotix;

import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.lorritra.view.item.ButtonView;
import com.lorritra.view.item.Dialog;
import com.lorritra.view.item.FormView;
import com.lorritra.view.item.ImageItem;
import com.lorritra.view.item.ListItem;
import com.lorritra.view.item.ListView;
import com.lorritra.view.item.MaskBGView;
import com.lorritra.view.item.Progress;
import com.lorritra.view.until.Until;
import com.lorritra.view.until.ViewEvent;
import com.lorritra.view.until.ViewManager;
import com.http.Request;
import com.model.BaseFunction;
import com.model.Node;
import com.model.UserInfo;
import com.zalroren.Res;
import com.thread.ThreadManager;

import javax.microedition.lcdui.Image;

public class ProductSelectScene implements Scene, BaseFunction {

	// View
	private FormView product;

	private MaskBGView mask;

	private ButtonView rightButton;

	private ButtonView leftButton;

	private FormView foot;

	private ListView list;

	private int x;

	private int y;

	private int width;

	private int height;

	public Scene preScene;

	public View preView;

	private ImageItem imgItem;

	/**
	 * Switches between STATE_NORMAR and STATE_LOADING; the right soft key and setResult both
	 * branch on it.
	 */
	private int state = STATE_NORMAR;

	private static final int STATE_NORMAR = 0;

	private static final int STATE_LOADING = 1;

	Progress progress;

	/**
	 * Holds the node being ordered and the string "1" for the current request, returned by
	 * getParameters; it is replaced on each order.
	 */
	private Object[] parameters;

	public ProductSelectScene() {

		product = new FormView();
		product.setX(0);
		product.setY(0);
		product.setWidth(240);
		product.setHeight(320);
		product.setFillBG(false);

		x = 0;
		y = 30;

		imgItem = new ImageItem();
		imgItem.isPointeMe = false;
		imgItem.setFillBG(false);
		imgItem.setLabel("您尚未订购本产品");
		imgItem.setWidth(Res.UIFONT.stringWidth(imgItem.getLabel()));
		imgItem.setHeight(Res.UIFONT.getHeight() + 5);
		// Centres the label; a label 140 pixels wide gets x = 0 + ((240 - 140) >> 1) = 50.
		imgItem.setX(x + ((240 - imgItem.getWidth()) >> 1));
		imgItem.setY(y);
		// Moves y below the label so the list starts under it.
		y = y + imgItem.getHeight();

		width = 240 - x - x;
		// Leaves the same margin below the list as above it; with a 21 pixel label, y = 51 and
		// height = 320 - 51 - 51 = 218.
		height = 320 - y - y;

		mask = new MaskBGView();
		mask.isPointeMe = false;

		// The left soft key copies its image, position, size and font colour from the shared
		// "optionMenu" button, which must be a ButtonView or the cast fails.
		ButtonView option = (ButtonView) ViewManager.getViewByName("optionMenu");

		leftButton = new ButtonView();
		leftButton.setBindKey(ButtonView.BINDKEY_LEFT);
		leftButton.setLabel("我要订购");
		leftButton.setImg(option.getImg());
		leftButton.setX(option.getX());
		leftButton.setY(option.getY());
		leftButton.setWidth(option.getWidth());
		leftButton.setHeight(option.getHeight());
		leftButton.setFillBG(false);
		leftButton.setFontColor(option.getFontColor());

		product.setLeftButton(leftButton);

		rightButton = new ButtonView();

		ButtonView rightbv = (ButtonView) ViewManager.getViewByName("exit");
		// The right soft key is copied from the shared "exit" view and then given its own key
		// binding and label.
		rightButton = (ButtonView) rightbv.copytoView(rightButton);
		rightButton.setVisible(true);
		rightButton.setBindKey(ButtonView.BINDKEY_RIGHT);
		rightButton.setLabel("返  回");

		product.setRightButton(rightButton);

		FormView fv = (FormView) ViewManager.getViewByName("foot");
		foot = new FormView();
		foot = (FormView) fv.copytoView(foot);
		foot.setFillBG(true);

		list = new ListView();
		list.setX(x);
		list.setY(y);
		list.setWidth(width);
		list.setHeight(height);
		list.setFillBG(false);
		list.setListMode("UD");

		product.addItem(mask);
		product.addItem(imgItem);
		product.addItem(foot);
		product.addItem(list);

		// The list becomes the form's current sub-view and takes focus.
		product.setCurrentSub(list);
		list.setFocus(true);

		state = STATE_NORMAR;

	}

	public void ActionKeyReleased(ViewEvent e) {
		if (e == null) {
			System.out.println("ProductSelect: e is null");
			return;
		}
		System.out.println(e.toString());
		View view = e.getView();
		Object obj = e.getSource();
		int keyCode = e.getKeyCode();

		// answer to the order confirmation dialog
		if (view instanceof Dialog) {
			// Whatever the answer, keys are passed again and the tip is dismissed; only fire or
			// the left soft key goes on to order.
			product.setPassableKey(true);
			if (product.tips != null)
				product.tips.popin();

			if (keyCode == ViewEvent.KEY_FIRE || keyCode == ViewEvent.KEY_SOFT_LEFT) {
				// Relies on the current list item holding a Node, which the left soft key path
				// checked before showing the dialog.
				Object current = list.getCurrentSub().getData();
				Node node = (Node) current;

				parameters = new Object[2];
				parameters[0] = node;
				parameters[1] = "1";
				showLoadProgress();
				Request.function = this;
				// The status is reset to -1 before the request so that setResult turns it into
				// message text only if it becomes positive.
				UserInfo.iUserInfo.status = -1;
				Request.setKey(5);

			}
			return;
		}

		if (keyCode == ViewEvent.KEY_SOFT_RIGHT) {
			// While loading, the right soft key cancels instead of going back, and the state reset
			// makes setResult ignore a late reply.
			if (state == STATE_LOADING) {
				stopProgress();
				leftButton.setVisible(true);
				product.setPassableKey(true);
				rightButton.setLabel("返  回");
				state = STATE_NORMAR;
			} else {
				preScene.show();
			}
		} else if (keyCode == ViewEvent.KEY_FIRE) {

			// Fire opens a detail page for the Node in the event source; status 1 is shown as
			// ordered and any other value as not ordered.
			if (obj != null && obj instanceof Node) {
				Node node = (Node) obj;

				StringBuffer sb = new StringBuffer();

				sb.append("产品名:").append(node.name).append("\n");
				sb.append("资费描述:").append(node.chargeDesc).append("\n");
				sb.append("优惠描述:").append(node.discountDesc).append("\n");
				if (node.status == 1) {
					sb.append("订购状态:").append(" 己订购");
				} else {
					sb.append("订购状态:").append(" 未订购");
				}

				TextScene textScene = new TextScene("产品详情", sb.toString());
				textScene.preScene = this;
				textScene.show();

			}
		} else if (keyCode == ViewEvent.KEY_SOFT_LEFT) {

			// An empty list has no current item, so the left soft key does nothing then.
			if (list.items.size() > 0) {
				Object current = list.getCurrentSub().getData();
				if (current != null && current instanceof Node) {
					Node node = (Node) current;

					System.out.println("订购name=" + node.name);
					System.out.println("订购chargeDesc=" + node.chargeDesc);
					System.out.println("订购discountDesc=" + node.discountDesc);
					// A confirm value of 0 asks first through the dialog; any other value orders
					// at once.
					if (node.confirm == 0) {// 需要弹出确认框
						MainMenuScene.showTips(product, "是否确定订购此产品", "确 定", "取 消", 0);
					} else {
						parameters = new Object[2];
						parameters[0] = node;
						parameters[1] = "1";
						showLoadProgress();
						Request.function = this;
						UserInfo.iUserInfo.status = -1;
						Request.setKey(5);

					}

				}
			}

		}

	}

	private void showLoadProgress() {
		progress = new Progress();
		// Key passing stays off while loading; stopProgress and the dialog answer turn it back on.
		product.setPassableKey(false);
		progress.setLabel("载入中...");
		progress.setX(50);
		progress.setWidth(140);
		progress.setHeight(80);
		// Places the 80 pixel box at y = 320 - 80 - 50 = 190.
		progress.setY(320 - progress.getHeight() - 50);

		Image img_loading1 = (Image) Res.imageTable.get("loading1");
		Image img_loading2 = (Image) Res.imageTable.get("loading2");

		Image[] img = Until.RollImage(img_loading1, img_loading2);
		progress.setProgerssImg(img);
		progress.setProgType(Progress.PROGERESSTYPE_CRICLE);
		progress.setFontColor(255);
		ThreadManager.addTask(progress);
		product.addItem(progress);
		product.getLeftButton().setVisible(false);
		product.getRightButton().setLabel("取  消");
		state = STATE_LOADING;
	}

	public void ActionkeyPressed(ViewEvent obj) {
	}

	public void show() {
		if (product != null) {
			// Pointing Request.function back here on every show makes later replies reach this
			// scene rather than the one shown before.
			Request.function = this;
			product.setX(0);
			product.setCurrentX(240);
			product.setCurrentY(0);
			product.popout();
			product.setScene(this);
			rightButton.setLabel("返  回");
			ThreadManager.addTask(product);
			TheCanvas.setCurrentView(product);
			TheCanvas.lastView = preView;
		}

	}

	public void close() {
	}

	public Object[] getParameters() {
		return parameters;
	}

	public void open() {
	}

	/**
	 * Appends one item per child node to whatever the list already holds; each label ends with the
	 * product type in parentheses, one word for custom products and another for any other type.
	 */
	public void setProductList(Node node) {
		for (int i = 0; i < node.nodeList.size(); i++) {
			Node tmp = (Node) node.nodeList.elementAt(i);

			ListItem item = new ListItem();
			item.setShowIcon(false);
			String str = "";
			if (tmp.productType == Node.PRODUCT_CUSTOM) // 定制产品
				str = "定制";
			else
				// 点播
				str = "点播";

			item.setLabel(tmp.name + "(" + str + ")");
			item.setDeskCribe(tmp.chargeDesc);
			item.setData(tmp);

			System.out.println("产品订购提示：name=" + tmp.name);
			System.out.println("产品订购提示：chargeDesc=" + tmp.chargeDesc);
			System.out.println("产品订购提示：discountDesc=" + tmp.discountDesc);
			list.addItem(item);
		}
	}

	public void stopProgress() {
		// The null check makes a second call do nothing, since progress is cleared at the end.
		if (progress != null) {
			progress.stop();
			progress.clear();
			product.removeItem(progress);
			rightButton.setLabel("返  回");
			product.setPassableKey(true);
			progress = null;
		}
	}

	public void setResult(Object obj) {

		// Anything other than a String array is ignored, and the progress stays up. A response
		// that arrives after the load was cancelled is ignored too.
		if (obj != null && obj instanceof String[] && state == STATE_LOADING) {
			final String[] result = (String[]) obj;
			// A positive status replaces result[0] with its return-code text; otherwise result[0]
			// is blanked so result[1] is shown instead. The array needs at least two elements.
			if (UserInfo.iUserInfo.status > 0) {
				result[0] = Res.getRetCodeString(UserInfo.iUserInfo.status + "");
			} else {
				result[0] = "";
			}
			System.out.println("result[0]" + result[0]);
			System.out.println("result[1]" + result[1]);
			stopProgress();

			leftButton.setVisible(true);

			state = STATE_NORMAR;
			preScene.show();
			// The previous scene takes over Request.function, so further replies go to it.
			Request.function = (BaseFunction) preScene;

			// show the message on the previous view for three seconds
			if (result[0] != null && result[0].length() > 0) {
				// The tip runs on its own thread so the three-second wait does not block the
				// caller.
				new Thread(new Runnable() {
					public void run() {
						preView.tips = MainMenuScene.createTips(preView, result[0]);
						Object shown = preView.tips;
						preView.tips.setFillBG(false);
						try {
							Thread.sleep(3000);
						} catch (Exception e) {
						}
						// Clears the tip only if it is still the one created here, so a newer tip
						// is left alone.
						if (preView.tips == shown)
							preView.tips.clear();
					}
				}).start();
			} else if (result[1] != null && result[1].length() > 0) {
				new Thread(new Runnable() {
					public void run() {
						preView.tips = MainMenuScene.createTips(preView, result[1]);
						Object shown = preView.tips;
						preView.tips.setFillBG(false);
						try {
							Thread.sleep(3000);
						} catch (Exception e) {
						}
						if (preView.tips == shown)
							preView.tips.clear();
					}
				}).start();
			}

		}

	}

	public void setStatus(String str) {
	}

	public void ActionPointReleased(ViewEvent e) {
		// A pointer release is handled as a key release, after which focus is cleared on the mask,
		// label and footer.
		this.ActionKeyReleased(e);
		mask.setFocus(false);
		imgItem.setFocus(false);
		foot.setFocus(false);
	}

}
