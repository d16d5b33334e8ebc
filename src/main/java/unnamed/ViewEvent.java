/*
 * Carries one UI event: the view it came from, a description, the key code and a source object,
 * with toString used for log lines. Unset fields stay null and keyCode stays 0, and toString skips
 * any null part.
 */
package unnamed;

public class ViewEvent {
	private ViewNode view;
	private String desc;
	private int keyCode;
	private Object source;
	
	public void setDesc(String desc){
		this.desc = desc;
	}
	public int getKeyCode(){
		return keyCode;
	}
	
	public void setKeyCode(int code){
		this.keyCode = code;
	}
	
	public ViewNode getView(){
		return view;
	}
	public void setView(ViewNode v){
		view = v;
	}

	public Object getSource() {
		return source;
	}

	public void setSource(Object source) {
		this.source = source;
	}
	
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append("view:");
		if(view != null){
			buf.append(view.getName());
		}
		buf.append(" desc:");
		if(desc != null){
			buf.append(desc);
		}
		buf.append(" keyCode:");
		buf.append(keyCode);
		buf.append("source");
		if(source != null){
			buf.append(source.toString());
		}
		return buf.toString();
	}
}
