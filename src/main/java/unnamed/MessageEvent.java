/*
 * Mutable holder for an event's view, description, key code and attached data, filled through
 * setters and summarized by toString; nothing is validated, so fields may stay null or zero.
 */
package unnamed;

/**
 * 本程序中触发的事件<br>
 */

public final class MessageEvent {

	private Widget view;
	

	private String description;


	private int keyCode;
	
	private Object data;

	/**
	 * 设置此对象的内容简介<br>
	 * 
	 * @param desc
	 */
	public final void setDescription(String desc) {
		description = desc;
	}

	/**
	 * 获取发生事件的按键Code<br>
	 * 
	 * @return
	 */
	public final int getKeyCode() {
		return keyCode;
	}

	/**
	 * 设置按键Code<br>
	 * 
	 * @param keyCode
	 */
	public final void setKeyCode(int keyCode) {
		this.keyCode = keyCode;
	}

	/**
	 * 获取此事件关联的原始视图
	 * 
	 * @return
	 */
	public final Widget getView() {
		return view;
	}

	/**
	 * 设置此对象关联的视图对象
	 * 
	 * @param view
	 */
	public final void setView(Widget view) {
		this.view = view;
	}

	/**
	 * 获得事件使用的数据内容<br>
	 */
	public final Object getData() {
		return data;
	}

	/**
	 * 设置事件携带的数据，例如一个{@link Node}实例
	 * 
	 * @param data
	 */
	public final void setData(Object data) {
		this.data = data;
	}

	/**
	 * 返回此对象的完整简介描述
	 */
	public final String toString() {
		// A null view, description or data leaves its label followed by nothing, while keyCode is
		// always printed, 0 when never set.
		StringBuffer sb = new StringBuffer();
		sb.append("view:");
		if (view != null) {
			sb.append(view.getName());
		}
		sb.append(" desc:");
		if (description != null) {
			sb.append(description);
		}
		sb.append(" keyCode:");
		sb.append(keyCode);
		// This label gets no colon or space, so keyCode 5 followed by data "x" yields
		// "keyCode:5sourcex".
		sb.append("source");
		if (data != null) {			
			sb.append(data.toString());
		}
		return sb.toString();
	}
}
