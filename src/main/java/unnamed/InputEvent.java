/*
 * Mutable holder for one input event: the widget it happened on, a source object, a description
 * and a key code, each set and read through plain accessors.
 */
package unnamed;

//事件信息载体类
public final class InputEvent {
	private Widget view; //事件发生部件
	private Object data; //事件源对象
	private String desc; //事件描述
	private int keyCode; //事件代码
	
	public final String getDesc() {
		return desc;
	}

	public final void setDesc(String desc) {
		this.desc = desc;
	}

	public final int getKeyCode() {
		return keyCode;
	}

	public final void setKeyCode(int keyCode) {
		this.keyCode = keyCode;
	}

	public final Widget getView() {
		return view;
	}

	public final void setView(Widget view) {
		this.view = view;
	}

	public final Object getData() {
		return data;
	}

	public final void setData(Object obj) {
		data = obj;
	}

	public final String toString() {
		// Builds a one-line debug string; a null view, desc or data leaves only its label in the
		// output.
		StringBuffer sb = new StringBuffer();
		sb.append("view:");
		if (view != null)
			sb.append(view.getId());
		sb.append(" desc:");
		if (desc != null)
			sb.append(desc);
		sb.append(" keyCode:");
		sb.append(keyCode);
		sb.append("source");
		if (data != null)
			sb.append(data.toString());
		return sb.toString();
	}
}
