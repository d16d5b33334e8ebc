/*
 * A timer task whose work is fixed by the mode byte given at construction: mode 1 reads the
 * bundled epg.xml resource under ImageCache.resourceDir as UTF-8 text and hands it to
 * EpgParser.parse, mode 2 asks the app to build its channel menu, and any other mode does nothing.
 */
package com;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TimerTask;

import unnamed.EpgParser;
import unnamed.ImageCache;

public final class EpgLoadTask
    extends TimerTask {

  private byte mode = 0;
  private WonHot app;

  public EpgLoadTask(WonHot app, byte mode) {
    this.app = app;
    this.mode = mode;
  }

  public final void run() {
    switch (mode) {
      case 1:
        //加载频道列表
        InputStream in = null;
        try {
          in = app.getClass().getResourceAsStream(
              "/" + ImageCache.resourceDir + "epg.xml");
          // The stream is read to its end before parsing. Any exception ends
          // the task without calling the parser.
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          byte[] buf = new byte[1024];
          int n;
          while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
          }
          byte[] data = out.toByteArray();
          EpgParser.parse(new String(data, "utf-8"));
        } catch (Exception e) {
          e.printStackTrace();
          return;
        } finally {
          // The stream is closed here whether reading succeeded or not, and a failure while
          // closing is ignored.
          if (in != null) {
            try {
              in.close();
            } catch (IOException e) {
            }
          }
        }
        break;
      case 2:

        app.buildChannelMenu();
        break;
      default:
        break;
    }
  }

}
