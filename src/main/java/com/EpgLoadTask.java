package com;

import java.io.InputStream;
import java.util.TimerTask;

import unnamed.EpgParser;
import unnamed.ImageCache;

/**
 * Mode 1 reads and parses epg.xml from the JAR. Mode 2 builds the channel menu. Any other mode
 * does nothing.
 */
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
        try {
          InputStream in = app.getClass().getResourceAsStream(
              "/" + ImageCache.resourceDir + "epg.xml");
          // The buffer is sized from available() and filled by a single read. Any exception ends
          // the task without calling the parser.
          byte[] data = new byte[in.available()];
          in.read(data);
          EpgParser.parse(new String(data, "utf-8"));
        } catch (Exception e) {
          return;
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
