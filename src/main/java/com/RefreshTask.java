/*
 * Depending on the type code it was built with, this TimerTask either reads epg.xml from the skin
 * resource path as UTF-8 and passes it to EpgMenu.buildViewsByXml, or calls loadChannels on the
 * WonHot it holds; any other code does nothing. run may be scheduled by a Timer or called
 * directly, as loadImages does.
 */
package com;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TimerTask;

import com.model.EpgMenu;
import com.zalroren.Res;

public final class RefreshTask extends TimerTask {
	private byte type;
	private WonHot app;

	public RefreshTask(WonHot copy, byte param) {
		app = copy;
		type = 0;
		type = param;
	}

	public final void run() {
		InputStream inputStream;
		switch (type) {
		case 1:
			// 读取资源中的epg.xml并解析
			inputStream = null;
			try {
				if ((inputStream = app.getClass().getResourceAsStream(new StringBuffer().append("/").append(Res.imgPath).append("epg.xml").toString())) != null) {
					// The stream is read to its end; if parsing or
					// reading fails, the error is printed and no views are built.
					byte[] bytes = new byte[1024];
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					int n;
					// The bytes are gathered in full before decoding so that a multibyte UTF-8
					// character split across two 1024-byte chunks still decodes correctly.
					while ((n = inputStream.read(bytes)) != -1) {
						out.write(bytes, 0, n);
					}
					String content = new String(out.toByteArray(), "utf-8");
					EpgMenu.buildViewsByXml(content);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is closed on success and failure alike, and a failure to close is
				// ignored.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			}
			break;
		case 2:
			app.loadChannels();
			break;
		}
	}

}
