/*
 * Drives the friend-recommendation screen: a form with a phone-number field, a message field and a
 * send button, plus a second form listing phone-book entries for picking recipients. Key and touch
 * events move focus, and the int state (input, book or sending) decides which form is current and
 * what the soft keys do. The left soft key in input state starts a PhoneBookLoader that fills
 * phonelist in the background; confirming copies the checked numbers into the number field, joined
 * by '#'. Sending builds the array returned by getParameters, shows a progress item and sets
 * Request's function and key; setResult later ends the sending state and shows the returned
 * message.
 */
package com.bravotix;

import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.lorritra.view.item.ButtonView;
import com.lorritra.view.item.Dialog;
import com.lorritra.view.item.FormView;
import com.lorritra.view.item.ImageItem;
import com.lorritra.view.item.InputView;
import com.lorritra.view.item.ListItem;
import com.lorritra.view.item.ListView;
import com.lorritra.view.item.Progress;
import com.lorritra.view.item.TextView;
import com.lorritra.view.item.TitleView;
import com.lorritra.view.until.Until;
import com.lorritra.view.until.ViewEvent;
import com.lorritra.view.until.ViewManager;
import com.http.Request;
import com.model.BaseFunction;
import com.zalroren.Res;
import com.thread.ThreadManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.pim.ContactList;

/**
 * 好友推荐界面
 * 
 * @function 好友推荐界面
 * @see com.model.BaseFunction
 */
public class CommendScene implements Scene, BaseFunction {
	/**
	 * Screen shown by the right soft key in input state; it is dereferenced without a null check,
	 * so it must be set before that key is pressed.
	 */
	public Scene preScene;

	private TextView label_mobile;
	private InputView inputMobile;
	private TextView label_content;
	private InputView inputContent;
	private FormView button_OK;
	private FormView foot;
	private TitleView title;

	private FormView commend;
	private FormView phoneForm;
	private ButtonView phoneBook;
	
	/**
	 * Package-visible because PhoneBookLoader uses it as the unchecked icon for every new row;
	 * img_checked2 marks a checked row.
	 */
	Image img_checked1;
	private Image img_checked2;

	private static final int STARTX = 2;

	/**
	 * Holds one of STATE_INPUT, STATE_BOOK or STATE_SENDING; the FIRE and soft-key handlers branch
	 * on it.
	 */
	private int state = STATE_INPUT;
	/**
	 * Sent as the second request parameter; it stays empty until setContendId is called.
	 */
	private String contendID = "";
	private static final int STATE_INPUT = 0;
	private static final int STATE_BOOK = 1;
	private static final int STATE_SENDING = 2;

	public void setContendId(String id) {
		contendID = id;
	}

	public void setCommentTxt(String txt) {
		if (inputContent != null) {
			inputContent.setText(txt);
		}
	}

	/**
	 * Builds both forms first; the check images are fetched afterwards, since only the list rows,
	 * which are added later, use them.
	 */
	public CommendScene() {
		createCommendView();
		img_checked1 = (Image) Res.imageTable.get("checked1");
		img_checked2 = (Image) Res.imageTable.get("checked2");
	}

	/**
	 * Lays out both forms for a 240x320 screen. The same title, foot and back button instances are
	 * given to both the recommendation form and phoneForm. Calling this again replaces every view
	 * and resets state to input.
	 */
	public void createCommendView() {
		state = STATE_INPUT;
		commend = new FormView();
		commend.setImg("bg");
		commend.setImgType("CENTER");

		commend.setX(0);
		commend.setY(0);
		commend.setWidth(240);
		commend.setHeight(320);

		// 标题
		TitleView tv = (TitleView) ViewManager.getViewByName("title");
		title = new TitleView();
		title = (TitleView) tv.copytoView(title);
		title.setLabel("好友推荐");

		title.isPointeMe = false;

		// 底部
		FormView form = (FormView) ViewManager.getViewByName("foot");
		foot = new FormView();
		foot = (FormView) form.copytoView(foot);
		foot.isPointeMe = false;

		button_OK = new FormView();
		button_OK.setImg("sendMSM");
		button_OK.setImgType("CENTER");
		button_OK.setWidth(button_OK.getImg().getWidth());
		button_OK.setHeight(button_OK.getImg().getHeight());
		// Places the send button 3 pixels above the footer.
		button_OK.setY(320 - foot.getHeight() - button_OK.getHeight() - 3);
		// Subtraction binds tighter than the shift, so this is (240 - width) / 2, which centres
		// the button; a width of 80 gives X 80.
		button_OK.setX(240 - button_OK.getWidth() >> 1);
		button_OK.setDrawBorder(true);

		// 手机号标题
		label_mobile = new TextView();
		label_mobile.setX(STARTX);
		label_mobile.setY(title.getY() + title.getHeight() + 3);
		label_mobile.setWidth(250);
		label_mobile.setHeight(Res.UIFONT.getHeight() + 3);
		label_mobile.setFontColor(0x010101);
		label_mobile.setFont(Res.UIFONT);
		label_mobile.setText("手机号(多个手机号以#号分开):");

		// 收件人
		inputMobile = new InputView(256);
		inputMobile.setId("inputMobile");
		inputMobile.setX(label_mobile.getX());
		inputMobile.setY(label_mobile.getY() + label_mobile.getHeight() + 3);
		inputMobile.setWidth(240 - STARTX * 2);
		inputMobile.setHeight(22);
		inputMobile.setFontColor(0x010101);
		inputMobile.setFont(Res.UIFONT);
		inputMobile.setColor(0xFFFFFF);

		// 短信内容标题
		label_content = new TextView();
		label_content.setX(STARTX);
		label_content.setY(inputMobile.getY() + inputMobile.getHeight() + 5);
		label_content.setWidth(label_mobile.getWidth());
		label_content.setHeight(label_mobile.getHeight());
		label_content.setFontColor(0x010101);
		label_content.setFont(Res.UIFONT);
		label_content.setText("发送内容(少于64个字符):");

		// 短信内容
		inputContent = new InputView(64);
		inputContent.setId("inputContent");
		inputContent.setColor(0xFFFFFF);
		inputContent.setFontColor(0x010101);
		inputContent.setFont(Res.UIFONT);
		inputContent.setX(STARTX);
		inputContent.setY(label_content.getY() + label_content.getHeight() + 3);
		inputContent.setWidth(240 - STARTX * 2);
		// Stretches the message box so that it ends 9 pixels above the send button's top; with a
		// 30-pixel footer, a 30-pixel button and Y 120 the height is 320-30-30-6-120-6 = 128,
		// ending at 248 while the button starts at 257.
		inputContent.setHeight(320 - foot.getHeight() - button_OK.getHeight() - 6 - inputContent.getY() - 6);

		inputContent.setInputType(InputView.INPUTTYPE_ARE);
		ButtonView exit = (ButtonView) ViewManager.getViewByName("exit");
		ButtonView back = new ButtonView();
		back = (ButtonView) exit.copytoView(back);
		back.setLabel("返  回");

		// 左键：电话簿
		ButtonView option = (ButtonView) ViewManager.getViewByName("optionMenu");
		phoneBook = new ButtonView();
		phoneBook.setId("phoneBook");
		phoneBook.setX(option.getX());
		phoneBook.setY(option.getY());
		phoneBook.setWidth(option.getWidth());
		phoneBook.setHeight(option.getHeight());
		phoneBook.setFillBG(false);
		phoneBook.setButtonType(ButtonView.BUTTONTYPE_ITEM);
		phoneBook.setLabel("电话簿");
		phoneBook.setBindKey("LEFT");
		phoneBook.setFontColor(0xFFFFFF);

		// phoneBook is both the left button and an item of the form, so it is drawn in the layout
		// and bound to the LEFT key.
		commend.setLeftButton(phoneBook);

		commend.addItem(phoneBook);
		commend.addItem(title);
		commend.addItem(label_mobile);
		commend.addItem(inputMobile);
		commend.addItem(label_content);
		commend.addItem(inputContent);
		commend.addItem(foot);
		commend.addItem(button_OK);

		commend.setRightButton(back);
		back.setBindKey("RIGHT");
		commend.setScene(this);
		// The DOWN/UP focus cycle in ActionKeyReleased starts from the number field.
		commend.setCurrentSub(inputMobile);
		inputMobile.setFocus(true);

		phoneForm = new FormView();
		phoneForm.setImg("bg");
		phoneForm.setImgType("CENTER");

		phoneForm.setX(0);
		phoneForm.setY(0);
		phoneForm.setWidth(240);
		phoneForm.setHeight(320);
		phoneForm.setScene(this);

		// Fills the space between the title and the footer; PhoneBookLoader rebuilds its rows each
		// time the phone book is opened.
		phonelist = new ListView();
		phonelist.setX(3);
		phonelist.setY(title.getY() + title.getHeight());
		phonelist.setWidth(240 - 3 - 3);
		phonelist.setHeight(320 - phonelist.getY() - foot.getHeight());
		phonelist.setListMode(ListView.LISTMODE_UP_DOWN);
		phonelist.setFocus(true);
		phoneForm.addItem(title);
		phoneForm.addItem(foot);
		phoneForm.setRightButton(back);
		phoneForm.addItem(phonelist);
		phoneForm.setCurrentSub(phonelist);
		ButtonView button_Send = new ButtonView();
		button_Send.setX(option.getX());
		button_Send.setY(option.getY());
		button_Send.setWidth(option.getWidth());
		button_Send.setHeight(option.getHeight());
		button_Send.setFillBG(false);
		button_Send.setBindKey("LEFT");
		button_Send.setButtonType(ButtonView.BUTTONTYPE_ITEM);
		button_Send.setFontColor(0xFFFFFF);
		button_Send.setLabel("确   定");

		// The confirm key of phoneForm; its press is handled in the STATE_BOOK branch of
		// KEY_SOFT_LEFT.
		phoneForm.setLeftButton(button_Send);

		// Stays hidden until PhoneBookLoader finds no entries.
		bookHintItem = new ImageItem();
		bookHintItem.setY(title.getHeight() + 15);
		bookHintItem.setX(3);
		bookHintItem.setFontColor(0);
		bookHintItem.setFillBG(false);
		bookHintItem.setVisible(false);
		phoneForm.addItem(bookHintItem);
	}

	/**
	 * UP and DOWN cycle focus, FIRE acts on the focused control or toggles a list row, and the
	 * soft keys switch between the forms according to state.
	 */
	public void ActionKeyReleased(ViewEvent e) {
		if (e == null) {
			System.out.println("ChannelScene: e is null");
			return;
		} else {
			System.out.println(e.toString());
		}
		int keyCode = e.getKeyCode();
		if (keyCode == Canvas.DOWN) {
			// 获取焦点到那个item上
			if (commend.getCurrentSub().getId().equals(inputMobile.getId())) {
				inputMobile.setFocus(false);
				button_OK.setFocus(false);
				commend.setCurrentSub(inputContent);
				inputContent.setFocus(true);

			} else if (commend.getCurrentSub().getId().equals(inputContent.getId())) {
				inputContent.setFocus(false);
				inputMobile.setFocus(false);
				commend.setCurrentSub(button_OK);
				button_OK.setFocus(true);

			} else {
				inputContent.setFocus(false);
				button_OK.setFocus(false);
				commend.setCurrentSub(inputMobile);
				inputMobile.setFocus(true);
			}

		} else if (keyCode == Canvas.UP) {
			if (commend.getCurrentSub().getId().equals(inputMobile.getId())) {
				inputContent.setFocus(false);
				inputMobile.setFocus(false);
				commend.setCurrentSub(button_OK);
				button_OK.setFocus(true);

			} else if (commend.getCurrentSub().getId().equals(inputContent.getId())) {
				inputContent.setFocus(false);
				button_OK.setFocus(false);
				commend.setCurrentSub(inputMobile);
				inputMobile.setFocus(true);
			} else {
				inputMobile.setFocus(false);
				button_OK.setFocus(false);
				commend.setCurrentSub(inputContent);
				inputContent.setFocus(true);
			}
		} else if (keyCode == Canvas.FIRE) {// 调用键盘输入功能
			// While the loading progress is shown, FIRE is ignored so rows cannot be toggled
			// mid-load; otherwise the row's checked flag is flipped and its icon swapped to match.
			if (state == STATE_BOOK) {
				if (progress != null) {
					return;
				}
				View v = phonelist.getCurrentSub();
				if (v != null) {
					ListItem item = (ListItem) v;
					if (!item.getChecked()) {
						item.setIcon(img_checked2);
						item.setChecked(true);
					} else {
						item.setIcon(img_checked1);
						item.setChecked(false);
					}
				}
			} else if (commend.getCurrentSub().getId().equals(inputMobile.getId())) {
				inputMobile.InputAction(keyCode, "输入手机号码", inputMobile.getText(), 3);
			} else if (commend.getCurrentSub().getId().equals(inputContent.getId())) {
				inputContent.InputAction(keyCode, "输入短信内容", inputContent.getText(), 0);
			} else {// 发送
				toSendMSM(inputMobile.getText(), contendID, inputContent.getText());
			}
		} else if (keyCode == ViewEvent.KEY_SOFT_RIGHT) {// 右软键
			// When returning to MainMenuScene, the form gets current X 0 and X 240 with popin, the
			// reverse of what show() sets, and is handed to ThreadManager.
			if (state == STATE_INPUT) {
				preScene.show();
				if (preScene instanceof MainMenuScene) {
					commend.setCurrentX(0);
					commend.setCurrentY(0);
					commend.setX(240);
					commend.setY(0);
					commend.popin();
					ThreadManager.addTask(commend);
				}
			} else if (state == STATE_BOOK) {
				// Clearing the load flag here makes a running PhoneBookLoader return at its next
				// contact.
				stopPbProgress();
				state = STATE_INPUT;
				commend.setVisible(true);
				phonelist.setVisible(false);
				TheCanvas.setCurrentView(commend);
			} else if (state == STATE_SENDING) {
				// Cancelling a send drops back to input and removes the progress item.
				state = STATE_INPUT;
				stopSendProgress();
				commend.setVisible(true);
				phonelist.setVisible(false);
				TheCanvas.setCurrentView(commend);
			}
		} else if (keyCode == ViewEvent.KEY_SOFT_LEFT) {// 左软键
			if (state == STATE_INPUT) {// 电话薄
				commend.setVisible(false);
				phonelist.setVisible(true);
				TheCanvas.setCurrentView(phoneForm);
				state = STATE_BOOK;
				// State is switched before readPhoneBox so that FIRE and the soft keys go to the
				// list while it loads.
				readPhoneBox();

			} else if (state == STATE_BOOK) {// 确定

				// Confirm is ignored while the loading progress is shown.
				if (progress != null) {
					return;
				}
				stopPbProgress();
				// 电话簿读取完成后，自动退入填写页面
				try {
					Thread.sleep(300);
				} catch (Exception erg) {
				}
				state = STATE_INPUT;
				commend.setVisible(true);
				phonelist.setVisible(false);

				if (phonelist != null) {
					// 搜集用户选中的电话簿条目，填入手机号访问框
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < phonelist.items.size(); i++) {
						ListItem li = (ListItem) phonelist.items.elementAt(i);
						if (li.getChecked() && li.getDeskCribe() != null
								&& li.getDeskCribe().trim().length() > 0) {
							if (buffer.length() > 0) {
								buffer.append("#");
							}
							buffer.append(li.getDeskCribe());
						}
					}
					inputMobile.setText(buffer.toString());
				}
				TheCanvas.setCurrentView(commend);
			}
		}
	}

	/**
	 * Rows from an earlier visit are dropped, so checks do not carry over between openings.
	 */
	private void readPhoneBox() {
		phonelist.items.removeAllElements();

		new PhoneBookLoader(this).start();

	}

	/**
	 * Package-visible so PhoneBookLoader can add rows and set the hint.
	 */
	ListView phonelist;
	ImageItem bookHintItem;

	/**
	 * Collects the checked numbers the same way as the confirm branch, then sends them with the
	 * given text.
	 */
	private void toSendPoneBook(String text) {// 发送内容
		// 搜集用户选中的电话簿条目，填入手机号访问框
		StringBuffer buffer = new StringBuffer();
		if (phonelist != null) {
			for (int i = 0; i < phonelist.items.size(); i++) {
				ListItem li = (ListItem) phonelist.items.elementAt(i);
				if (li.getChecked() && li.getDeskCribe() != null
						&& li.getDeskCribe().trim().length() > 0) {
					if (buffer.length() > 0) {
						buffer.append("#");
					}
					buffer.append(li.getDeskCribe());
				}
			}
			inputMobile.setText(buffer.toString());
		}
		toSendMSM(buffer.toString(), contendID, text);
	}

	private Object[] parameters;

	/**
	 * Returns the array built by the last accepted toSendMSM call (Friend-tagged numbers, content
	 * id, text), or null before any send.
	 */
	public Object[] getParameters() {
		return parameters;
	}

	/**
	 * If the numbers or the text are blank after trimming, shows a 3-second tip on its own thread
	 * instead. Otherwise it shows progress, enters STATE_SENDING, wraps each '#'-separated number
	 * in Friend tags and hands the request to Request.
	 */
	private void toSendMSM(String friends, String contentId, String text) {
		try {
			if (friends != null && text != null && friends.trim().length() > 0
					&& text.trim().length() > 0) {
				showSendMSMProgress();
				state = STATE_SENDING;
				StringBuffer buffer = new StringBuffer();
				buffer.append("<Friend>");
				// For example, "111#222#" becomes <Friend>111</Friend><Friend>222</Friend>,
				// because a '#' at the end opens no new tag.
				if (friends.indexOf("#") >= 0) {
					for (int i = 0; i < friends.length(); i++) {
						char ch = friends.charAt(i);
						if (ch == '#') {
							if (i != friends.length() - 1) {
								buffer.append("</Friend>");
								buffer.append("<Friend>");
							}
						} else {
							buffer.append(ch);
						}
					}
					buffer.append("</Friend>");
				} else {
					buffer.append(friends);
					buffer.append("</Friend>");
				}

				parameters = new String[3];// 推荐的手机号、内容标识、推荐的文字
				parameters[0] = buffer.toString();
				parameters[1] = contendID;
				parameters[2] = text;

				Request.function = this;
				Request.setKey(Request.GET_RECOMMANDRESULT);
			} else {
				// 提示错误
				new Thread(new Runnable() {
					public void run() {
						String notice = "手机号或内容为空";
						Dialog tip = MainMenuScene.createTips(commend, notice);
						commend.tips = tip;
						try {
							Thread.sleep(3000);
						} catch (Exception e) {
						}
						tip.clear();
					}
				}).start();
			}
		} catch (Exception e) {
			System.out.println("ERR: toSendMSM:" + e);
		}
	}

	/**
	 * Single progress slot shared by the send and phone-book loading views; each stop method nulls
	 * it, and the book handlers treat a non-null value as busy.
	 */
	Progress progress;

	/**
	 * Y works out to 320 - 80 - 50 = 190. The form's left button is hidden and the right one
	 * relabelled cancel; stopSendProgress and setResult undo these changes.
	 */
	public void showSendMSMProgress() {
		commend.setPassableKey(false);

		progress = new Progress();
		progress.setLabel("载入中...");
		progress.setX(50);
		progress.setWidth(140);
		progress.setHeight(80);
		progress.setY(320 - progress.getHeight() - 50);

		Image img_loading1 = (Image) Res.imageTable.get("loading1");
		Image img_loading2 = (Image) Res.imageTable.get("loading2");
		Image[] img = Until.RollImage(img_loading1, img_loading2);
		progress.setProgerssImg(img);
		progress.setProgType(Progress.PROGERESSTYPE_CRICLE);
		progress.setFontColor(0xFF);
		ThreadManager.addTask(progress);
		commend.addItem(progress);
		commend.getLeftButton().setVisible(false);
		commend.getRightButton().setLabel("取  消");
	}

	public void stopSendProgress() {
		commend.setPassableKey(true);
		if (progress != null) {
			progress.stop();
			progress.clear();
			progress = null;
		}
		// phoneBook is the form's left button that showSendMSMProgress hid.
		phoneBook.setVisible(true);
	}

	/**
	 * Same progress layout as for sending, but placed on phoneForm; PhoneBookLoader calls this
	 * from its own thread.
	 */
	public void showLoadPbProgress() {
		phoneForm.setPassableKey(false);
		progress = new Progress();
		progress.setLabel("载入中...");
		progress.setX(50);
		progress.setWidth(140);
		progress.setHeight(80);
		progress.setY(320 - progress.getHeight() - 50);

		Image img_loading1 = (Image) Res.imageTable.get("loading1");
		Image img_loading2 = (Image) Res.imageTable.get("loading2");
		Image[] img = Until.RollImage(img_loading1, img_loading2);
		progress.setProgerssImg(img);
		progress.setProgType(Progress.PROGERESSTYPE_CRICLE);
		progress.setFontColor(0xFF);
		ThreadManager.addTask(progress);
		phoneForm.addItem(progress);
		phoneForm.getLeftButton().setVisible(false);
		phoneForm.getRightButton().setLabel("取  消");
	}

	/**
	 * Static flag shared with PhoneBookLoader: set when loading starts, cleared by stopPbProgress,
	 * and checked for each contact to end the loop early.
	 */
	static boolean phoneBookLoading;

	/**
	 * Holds the list the loader currently has open, so that its finally block can close it.
	 */
	ContactList contactList;

	public void stopPbProgress() {
		phoneBookLoading = false;
		phoneForm.setPassableKey(true);
		if (progress != null) {
			progress.stop();
			progress.clear();
			progress = null;
		}
		phoneForm.getLeftButton().setVisible(true);
		phoneForm.getRightButton().setLabel("返  回");
	}

	public void ActionkeyPressed(ViewEvent obj) {
	}

	/**
	 * Starts from current X 240 with X 0 and popout, the reverse of the exit done in
	 * ActionKeyReleased, then makes the form current.
	 */
	public void show() {

		commend.setCurrentX(240);
		commend.setCurrentY(0);

		commend.setX(0);
		commend.setY(0);
		commend.popout();
		ThreadManager.addTask(commend);
		TheCanvas.setCurrentView(commend);
	}

	public void close() {

	}

	public void open() {

	}

	public void setStatus(String str) {

	}

	/**
	 * Ends the sending state whatever the result. obj is cast to String[], and index 1, when
	 * present and non-null, is shown as a 3-second tip.
	 */
	public void setResult(Object obj) {
		stopSendProgress();
		state = STATE_INPUT;
		if (obj != null) {
			if (commend.getRightButton() != null) {
				commend.getRightButton().setLabel("返  回");
			}
			final String result[] = (String[]) obj;
			if (result != null && result.length > 1 && result[1] != null) {
				// 提示函式
				new Thread(new Runnable() {
					public void run() {
						Dialog tip = MainMenuScene.createTips(commend,
								result[1]);
						commend.tips = tip;
						try {
							Thread.sleep(3000);
						} catch (Exception e) {
						}
						tip.clear();
					}
				}).start();
			}
		}
	}

	/**
	 * Clears focus and selection on all three input-form controls before marking v, so that only v
	 * stays highlighted and becomes the current sub.
	 */
	public void setFocus(View v) {
		inputMobile.setFocus(false);
		inputContent.setFocus(false);
		button_OK.setFocus(false);
		inputContent.isSelected = false;
		inputMobile.isSelected = false;
		button_OK.isSelected = false;
		v.setFocus(true);
		commend.setCurrentSub(v);
		v.isSelected = true;

	}

	/**
	 * Soft keys are passed on to ActionKeyReleased; other taps act only on FIRE with a non-null
	 * view. In STATE_BOOK the tapped view is cast to ListItem, and taps are ignored while loading.
	 */
	public void ActionPointReleased(ViewEvent e) {// 触屏点击事件
		View view = e.getView();
		int keyCode = e.getKeyCode();
		if (keyCode == ViewEvent.KEY_SOFT_RIGHT || keyCode == ViewEvent.KEY_SOFT_LEFT) {
			ActionKeyReleased(e);
			return;
		}
		if (state == STATE_INPUT) {
			if (view != null && keyCode == Canvas.FIRE) {
				setFocus(view);
				if (view == inputMobile) {
					inputMobile.InputAction(keyCode, "输入手机号码", inputMobile.getText(), 3);
				} else if (view == inputContent) {
					inputContent.InputAction(keyCode, "输入短信内容", inputContent.getText(), 0);
				} else if (view == button_OK) {// 发送
					toSendMSM(inputMobile.getText(), contendID, inputContent.getText());
				}
			}
		} else if (state == STATE_BOOK) {
			if (progress != null) {
				return;
			}
			// 选中或取消选中联系人
			if (view != null && keyCode == Canvas.FIRE) {
				System.out.println("VIew id=" + view.getId());
				ListItem item = (ListItem) view;
				if (!item.getChecked()) {
					item.setIcon(img_checked2);
					item.setChecked(true);
				} else {
					item.setIcon(img_checked1);
					item.setChecked(false);
				}
			}
		}
	}
}
