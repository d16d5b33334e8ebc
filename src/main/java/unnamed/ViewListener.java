package unnamed;

/**
 * 界面事件监听器
 */
public interface ViewListener {
	/**
	 * 显示,需要外部通知的调用该方法,通知使用该方法
	 */
	public void show();

	/**
	 * 视图事件的处理方法
	 * 
	 * @param e InputEvent 视图事件
	 */
	public void handleEvent(InputEvent e);

	/**
	 * Receives selection events that carry a button's id string. ChannelScene3 handles these
	 * without a dialog branch.
	 */
	public void handleLiveEvent(InputEvent e);

	public void onEvent(InputEvent e);

}
