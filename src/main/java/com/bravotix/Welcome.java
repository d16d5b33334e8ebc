/*
 * Splash scene that sets up the user and skin, shows the logo, a progress indicator, a cancel
 * button and a version line, then starts a chain of requests. Each reply arriving in setResult
 * sets the next Request key. A successful login status asks for user info. User info is stored and
 * then the EPG is requested. A Node with children loads the channels. Any reply that isn't
 * accepted stops the progress indicator with a connection-failure label.
 */
package com.bravotix;

import com.WonHot;
import com.lorritra.TheCanvas;
import com.lorritra.view.item.ButtonView;
import com.lorritra.view.item.FormView;
import com.lorritra.view.item.Progress;
import com.lorritra.view.item.TextView;
import com.lorritra.view.until.Until;
import com.lorritra.view.until.ViewEvent;
import com.http.Request;
import com.model.BaseFunction;
import com.model.Node;
import com.model.UserInfo;
import com.model.WonLogonResponse;
import com.zalroren.Res;
import com.thread.ThreadManager;
import com.tools.Tools;

import javax.microedition.lcdui.Image;

public class Welcome implements BaseFunction, Scene {
	private FormView fv; // 主容器

	// 子组件
	private Progress progress;
	private Image img_logo;
	private Image img_loading1;
	private Image img_loading2;
	private ButtonView bv;

	public Welcome() {

	}

	public void start() {
		UserInfo iUser = UserInfo.initUser();

		// The skin becomes the prefix of Res.imgPath, so "default" maps to no prefix and the logo
		// loads from "/login.png". loadImages runs after imgPath is set so that it sees the chosen
		// prefix.
		if (iUser.skin.equals("default")) {
			iUser.skin = "";
		}
		System.out.println("皮肤：" +iUser.skin);

		Res.imgPath= iUser.skin;
		WonHot.instance.loadImages();
		

		fv = new FormView();
		fv.setScene(this);
		img_logo = Tools.createImage("/" + Res.imgPath + "login.png");
		progress = new Progress();


		fv.setX(0);
		fv.setY(0);
		fv.setColor(0xffffff);
		fv.setWidth(240);
		fv.setHeight(320);
		fv.setImg(img_logo);
		showLoadProgress();

		//设置右键按钮
		bv = new ButtonView();
		bv.setLabel("取  消");
		bv.setFillBG(false);
		bv.setHeight(32);
		bv.setWidth(50);
		// Places the 50x32 cancel button in the bottom-right corner, at x=190, y=288.
		bv.setX(240 - bv.getWidth());
		bv.setY(320 - bv.getHeight());
		bv.setFontColor(0xffffff);
		bv.setFont(Res.UIFONT);

		//设置版本
		TextView text = new TextView();
		text.setFontColor(0xffffff);
		text.setFont(Res.UIFONT);
		text.setX(0);
		text.setY(0);
		text.setWidth(240);
		// Shifting left by one doubles the font height, leaving room for two text lines.
		text.setHeight(Res.UIFONT.getHeight() << 1);
		text.setText("版本：01.00");
		fv.addItem(progress);
		fv.setRightButton(bv);
		fv.addItem(text);

		TheCanvas.setCurrentView(fv);
		fv.setScene(this);

		//获取RMS中保存的数据
		UserInfo.getRMSImage();
		iUser.uid="13000000000";
		Request.setKey(Request.LOGIN_ON);
		Request.function = this;

	}

	public void showLoadProgress() {
		progress.setLabel("载入中...");
		progress.setX(50);
		progress.setWidth(140);
		progress.setHeight(80);
		// The 80 px progress box sits 40 px above the bottom edge, at y = 320-80-40 = 200.
		progress.setY(320 - progress.getHeight() - 40);
		// 设置进度条图片
		img_loading1 = Tools.createImage("/loading1.png");
		img_loading2 = Tools.createImage("/loading2.png");
		Image[] img = Until.RollImage(img_loading1, img_loading2);
		progress.setProgerssImg(img);
		progress.setProgType(Progress.PROGERESSTYPE_CRICLE);
		progress.setFontColor(0xffffff);
		ThreadManager.addTask(progress);

	}

	public void open() {
	}

	/**
	 * Stops the progress animation, then clears and releases the button, form and images.
	 */
	public void clear() {
		progress.stop();
		bv.setLabel("");
		bv.clear();
		bv = null;
		fv.clear();
		fv = null;
		img_loading1 = null;
		img_loading2 = null;
		img_logo = null;
	}

	public void close() {

	}

	public Object[] getParameters() {
		return null;
	}

	int times = 0;

	/**
	 * Status checks read the shared UserInfo.initUser(), not the logon object. Status 0 is a
	 * normal login, 1005 to 1012 inclusive is guest login, and any other value, such as 1004,
	 * counts as failure.
	 */
	public void setResult(Object data) {
		boolean isSuccess = false;
		String errorNotice = "连接服务器失败";
		if (data instanceof Node) {
			Node node = (Node) data;
			if (node != null && node.getNodeNum() > 0) {
				progress.setLabel("更新节目单");
				isSuccess = true;
				WonHot.instance.loadChannels();
			}
		} else if (data instanceof WonLogonResponse) {
			WonLogonResponse logon = (WonLogonResponse) data;
			if (logon != null && UserInfo.initUser().status >= 0) {
				if (UserInfo.initUser().status == 0) {
					if (progress != null) {
						progress.setLabel("用户登录");
					}
					UserInfo.saveUser();
					isSuccess = true;
				} else if (1005 <= UserInfo.initUser().status
						&& 1012 >= UserInfo.initUser().status) { // 游客登录
					if (progress != null) {
						progress.setLabel("游客登录");
					}
					UserInfo.saveUser();
					isSuccess = true;
				}
			}
			if (isSuccess) {
				Request.setKey(Request.GET_USERINFO);
			}
		} else if (data instanceof UserInfo) {
			if (data != null) {
				UserInfo userInfo = (UserInfo) data;
				UserInfo.saveRecord(userInfo);
				UserInfo.iUserInfo = userInfo;
			}

			Request.setKey(Request.GET_EPG);
			isSuccess = true;
		}
		// Any unaccepted reply, including a Node with no children, leaves the failure text on the
		// stopped progress.
		if (!isSuccess && progress != null) {
			progress.setLabel(errorNotice);
			progress.stop();
		}
	}

	public void setStatus(String status) {
		progress.setLabel(status);
	}

	public void ActionKeyReleased(ViewEvent e) {
		// The right softkey exits the application from the splash screen.
		if (e != null && e.getKeyCode() == ViewEvent.KEY_SOFT_RIGHT) {
			WonHot.exit();

		}
	}

	public void ActionkeyPressed(ViewEvent e) {

	}

	public void show() {

	}

	public void ActionPointReleased(ViewEvent e) {
		this.ActionKeyReleased(e);
	}
}
