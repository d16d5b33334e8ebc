/*
 * Shows a product-ordering screen: a form with a title label, an order item, a back item, a footer
 * and a vertical product list. The list is filled by showProductList, and each row is tagged with
 * its Command2. handleEvent turns key codes into actions. Key code 8 on a row opens a detail
 * dialog. Key code -6 either asks for confirmation or starts an order request straight away. To
 * start a request, the code stores the product in selectedArgs, shows a loading indicator,
 * registers this object as Navigator.callback, resets UserConfig.instance.quota to -1 and calls
 * Navigator.requestCommand(5). handleData later receives the String[] result, removes the
 * indicator and hands control back to listener.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ProductSelectScreen implements ViewListener, ActionListener {

	private FormWidget menuForm;

	private Font2 spacer;

	private MenuItem backItem;

	private MenuItem orderItem;

	private FormWidget footer;

	private FavoriteList productList;

	private int scrollY;

	private int itemY;

	private int listWidth;

	private int listHeight;

	public ViewListener listener;

	public Widget owner;

	private DiscInfo titleLabel;

	private int selectedIndex = 0;

	private LoadingIndicator loadingDialog;

	private Object[] selectedArgs;

	/**
	 * Layout steps down from itemY = 30 and adds the label's width to it, and the list gets what
	 * is left of 320 after taking itemY off twice. For example, a font height of 15 gives a label
	 * width of 20, so itemY = 50 and listHeight = 220.
	 */
	public ProductSelectScreen() {
		this.menuForm = new FormWidget();
		this.menuForm.setX(0);
		this.menuForm.setY(0);
		this.menuForm.setHeight(240);
		this.menuForm.setWidth(320);
		this.menuForm.setFilled(false);
		this.scrollY = -0;
		this.itemY = 30;
		this.titleLabel = new DiscInfo();
		this.titleLabel.focusable = false;
		this.titleLabel.setFilled(false);
		this.titleLabel.setText("您尚未订购本产品");
		this.titleLabel.setHeight(Resources.defaultFont.stringWidth(titleLabel.getText()));
		this.titleLabel.setWidth(Resources.defaultFont.getHeight() + 5);
		// The label is centred in 240 using its height, which was set from the text width. A
		// height of 100 gives x = (240 - 100) >> 1 = 70.
		this.titleLabel.setX(0 + (240 - this.titleLabel.getHeight2() >> 1));
		this.titleLabel.setY(this.itemY);
		this.itemY += this.titleLabel.getWidth2();

		this.listWidth = 240;
		this.listHeight = 320 - this.itemY - this.itemY;

		this.spacer = new Font2();
		this.spacer.focusable = false;

		// The order item copies its image, position, size and colour from the "optionMenu" scene,
		// so it matches that shared layout.
		MenuItem defaultItem = (MenuItem) ResourceManager.getScene("optionMenu");

		this.orderItem = new MenuItem();
		this.orderItem.setDirection(0);
		this.orderItem.setText("我要订购");
		this.orderItem.setImage(defaultItem.getImage());
		this.orderItem.setX(defaultItem.getX());
		this.orderItem.setY(defaultItem.getY());
		this.orderItem.setHeight(defaultItem.getHeight2());
		this.orderItem.setWidth(defaultItem.getWidth2());
		this.orderItem.setFilled(false);
		this.orderItem.setForeColor(defaultItem.getForeColor());
		this.menuForm.addChild(this.orderItem);

		MenuItem exitItem = (MenuItem) ResourceManager.getScene("exit");
		this.backItem = new MenuItem();
		// backItem is replaced by the result of attach, so the later calls act on the returned
		// widget.
		this.backItem = (MenuItem) exitItem.attach(this.backItem);
		this.backItem.setVisible(true);
		this.backItem.setDirection(1);
		this.backItem.setText("返  回");
		this.menuForm.setFocusChild(this.backItem);
		FormWidget menu_foot = (FormWidget) ResourceManager.getScene("foot");
		this.footer = new FormWidget();
		this.footer = (FormWidget) menu_foot.attach(this.footer);
		this.footer.setFilled(true);

		this.productList = new FavoriteList();
		this.productList.setX(0);
		this.productList.setY(this.itemY);
		this.productList.setHeight(this.listWidth);
		this.productList.setWidth(this.listHeight);
		this.productList.setFilled(false);
		this.productList.setOrientation("UD");

		this.menuForm.addChild(this.spacer);
		this.menuForm.addChild(this.titleLabel);
		this.menuForm.addChild(this.footer);
		this.menuForm.addChild(this.productList);
		// The list is made the focus child after the back item, and it is also marked selected so
		// a row is highlighted from the start.
		this.menuForm.setFocusChild(this.productList);
		this.productList.setSelected(true);

		this.selectedIndex = 0;
	}

	public final void handleEvent(ActionEvent e) {
		if (e == null) {
			System.out.println("ProductSelect: e is null");
			return;
		}
		System.out.println(e.toString());
		Widget from = e.getView();
		Object object = e.getData();
		int keyCode = e.getKeyCode();
		if (from instanceof DialogWidget) {
			// Any event from a dialog re-enables the form and closes its popup, whichever key
			// closed the dialog.
			this.menuForm.setEnabled(true);
			if (this.menuForm.popup != null) {
				this.menuForm.popup.close();
			}
			// 来自确认窗口的事件
			if (keyCode == 8 || keyCode == -6) {
				Object value = this.productList.getDefaultChild().getTag();
				Command2 des = (Command2) value;
				this.selectedArgs = new Object[2];
				this.selectedArgs[0] = des;
				this.selectedArgs[1] = "1";

				showLoading();
				Navigator.callback = this;
				// quota is reset to -1 before the request, because handleData treats only a value
				// above 0 as an error code set during the request.
				UserConfig.instance.quota = -1;
				Navigator.requestCommand(5);
			}
		} else {
			// 如果不在确认窗口里面
			if (keyCode == -7) {
				this.listener.show();
			} else if (keyCode == 8) {
				// Key code 8 shows the product's name, fee, discount and order status in a
				// HelpDialog. An orderStatus of 1 selects the first status text.
				if (object != null && (object instanceof Command2)) {
					Command2 entity = (Command2) object;
					StringBuffer buffer = new StringBuffer();
					buffer.append("产品名:").append(entity.name).append("\n");
					buffer.append("资费描述:").append(entity.feeDescription).append("\n");
					buffer.append("优惠描述:").append(entity.discountDescription).append("\n");
					if (entity.orderStatus == 1) {
						buffer.append("订购状态:").append(" 己订购");
					} else {
						buffer.append("订购状态:").append(" 未订购");
					}
					HelpDialog dialog = new HelpDialog("产品详情", buffer.toString());
					dialog.listener = this;
					dialog.show();
				}
			} else if (keyCode == -6) {
				// The guard skips an empty list, where there would be no default child to read.
				if (this.productList.children.size() > 0) {
					Object value = this.productList.getDefaultChild().getTag();
					if (value != null && (value instanceof Command2)) {
						Command2 product = (Command2) value;
						// While the loading indicator is shown, the form is disabled, so repeated
						// presses are ignored.
						if (this.menuForm.isEnabled()) {
							// A product with flag 0 needs confirmation first, and the dialog's
							// answer comes back through the DialogWidget branch above. Any other
							// flag orders at once.
							if (product.flag == 0) {
								MainCanvas2.runAsync(this.menuForm, "是否确定订购此产品", "确 定", "取 消", 0L);
							} else {
								this.selectedArgs = new Object[2];
								this.selectedArgs[0] = product;
								this.selectedArgs[1] = "1";
								showLoading();
								Navigator.callback = this;
								UserConfig.instance.quota = -1;
								Navigator.requestCommand(5);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Disables the form so that handleEvent ignores key code -6 until handleData re-enables it.
	 * The loading frames are rotations of the cached "loading1" image. If getWidth2 returns 80, y
	 * is 320 - 80 - 50 = 190.
	 */
	private void showLoading() {
		this.loadingDialog = new LoadingIndicator();
		this.menuForm.setEnabled(false);
		this.loadingDialog.setText("载入中...");
		this.loadingDialog.setX(50);
		this.loadingDialog.setHeight(140);
		this.loadingDialog.setWidth(80);
		this.loadingDialog.setY(320 - this.loadingDialog.getWidth2() - 50);
		Image rotatedImage = (Image) Resources.imageCache.get("loading1");
		Image[] images = ImageUtils.getRotations(rotatedImage);
		this.loadingDialog.setFrames(images);
		this.loadingDialog.startLoading(1);
		this.loadingDialog.setForeColor(0X0ff);
		LayerManager.add(this.loadingDialog);
		this.menuForm.addChild(this.loadingDialog);
		this.menuForm.getLeftCommand().setVisible(false);
		this.menuForm.getRightCommand().setText("取  消");
	}

	public final void handleLiveEvent(ActionEvent e) {
	}

	/**
	 * Registers this screen as Navigator.callback so that handleData receives the response, then
	 * adds the form as the current layer and records owner as the previous layer.
	 */
	public final void show() {
		if (this.menuForm != null) {
			Navigator.callback = this;
			this.menuForm.setX(0);
			this.menuForm.setOffsetX(240);
			this.menuForm.setOffsetY(0);
			this.menuForm.open();
			this.menuForm.setTag(this);
			this.backItem.setText("返  回");
			LayerManager.add(this.menuForm);
			ScreenManager.setCurrentLayer(this.menuForm);
			ScreenManager.previousLayer = this.owner;
		}
	}

	/**
	 * Holds [product, "1"] after an order is started, and null before the first one.
	 */
	public final Object[] getArgs() {
		return this.selectedArgs;
	}

	/**
	 * 展现所有产品列表
	 */
	public final void showProductList(Command2 des) {
		for (int i = 0; i < des.children.size(); i++) {
			Command2 command = (Command2) des.children.elementAt(i);
			ListItemWidget item = new ListItemWidget();
			item.hideIcon(false);
			String discountDesc = null;
			if (command.level == 1) {
				discountDesc = "定制";
			} else {
				discountDesc = "点播";
			}
			item.setText(new StringBuffer(String.valueOf(command.name)).append("(").append(discountDesc).append(")")
					.toString());
			item.setText5(command.feeDescription);
			item.setTag(command);

			System.out.println(new StringBuffer("产品订购提示：name=").append(command.name).toString());
			System.out.println(new StringBuffer("产品订购提示：chargeDesc=").append(command.feeDescription).toString());
			System.out.println(new StringBuffer("产品订购提示：discountDesc=").append(command.discountDescription)
					.toString());

			this.productList.addItem(item);
		}
	}

	/**
	 * Input that is not a String[] is ignored. result[0] is overwritten in the caller's array: it
	 * gets the error text for a positive quota, otherwise an empty string.
	 */
	public final void handleData(Object data) {
		if (data != null && (data instanceof String[])) {
			String[] result = (String[]) data;
			if (UserConfig.instance.quota > 0) {
				result[0] = Resources.getErrorMessage(UserConfig.instance.quota + "");
			} else {
				result[0] = "";
			}
			System.out.println(new StringBuffer("result[0]").append(result[0]).toString());
			System.out.println(new StringBuffer("result[1]").append(result[1]).toString());

			// Cleanup runs only if showLoading created an indicator, and it nulls the indicator so
			// a second response does not repeat the cleanup.
			if (this.loadingDialog != null) {
				this.loadingDialog.stop();
				this.loadingDialog.refresh();
				this.menuForm.removeChild(this.loadingDialog);
				this.backItem.setText("返  回");
				this.menuForm.setEnabled(true);
				this.loadingDialog = null;
			}
			this.orderItem.setVisible(true);
			this.selectedIndex = 0;
			this.listener.show();
			Navigator.callback = (ActionListener) this.listener;

			// An error message takes priority: the result[1] text is shown only when result[0] is
			// empty.
			if ((result[0] != null) && (result[0].length() > 0)) {
				new Thread(new OrderTask(this, result)).start();
			} else if ((result[1] != null) && (result[1].length() > 0)) {
				new Thread(new DelayedAlertTask(this, result)).start();
			}

		}

	}

	public final void handleMessage(String message) {
	}

	/**
	 * Handles the event like handleEvent, then clears selection on the non-list children so that
	 * only the list keeps a highlight.
	 */
	public final void handleLiveEvent2(ActionEvent e) {
		handleEvent(e);
		this.spacer.setSelected(false);
		this.titleLabel.setSelected(false);
		this.footer.setSelected(false);
	}
}
