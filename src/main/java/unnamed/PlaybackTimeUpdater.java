/*
 * Updates the media player screen's time label with the playback position as mm:ss each time reset
 * runs, but only when the screen is not full-screen. isOn always reports true, because enabled is
 * set only in the constructor and setOn ignores its argument.
 */
package unnamed;

final class PlaybackTimeUpdater implements Toggleable {

    private boolean enabled;

    private MediaPlayerScreen owner;

    public PlaybackTimeUpdater(MediaPlayerScreen screen) {
        super();
        owner = screen;
        this.enabled = true;
    }

    public final boolean isOn() {
        return enabled;
    }

    public final void setOn(boolean goOn) {
    }

    public final void reset() {
        if(!MediaPlayerScreen.isFullScreen(owner)) {

            // The label shows 00:00 when there is no player, when its state is 0, or when reading
            // the time throws.
            String time = "00:00";
            if(MediaPlayerScreen.getPlayer() != null &&
                    MediaPlayerScreen.getPlayer().getState() != 0) {
                try {
                    long t = MediaPlayerScreen.getPlayer().getMediaTime();
                    // 微秒近似换算为秒
                    t >>= 20;
                    long seconds = t % 60;
                    // Minutes are not capped, so 100 minutes shows as 100:ss. Values under 10 get
                    // a leading zero and negatives become 0; e.g. t = 125 gives 02:05.
                    String minutes_p = "" + t / 60 + ":";
                    long minutes_n = t / 60;
                    if(minutes_n < 10) {
                        if (minutes_n < 0) {
                            minutes_n = 0;
                        }
                        minutes_p = "0" + minutes_n + ":";
                    }
                    if(seconds < 10) {
                        if (seconds < 0) {
                            seconds = 0;
                        }
                        minutes_p += "0" + seconds;
                    }else{
                        minutes_p += seconds;
                    }
                    time = minutes_p;
                }catch (Exception ex) {
                	// 调试
                    ex.printStackTrace();
                }
            }
            owner.timeLabel.setText(time);
        }
    }

}
