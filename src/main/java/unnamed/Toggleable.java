/*
 * Contract for components with an on/off state that can be reset.
 */
package unnamed;

/**
 * 可开关的组件
 */
public interface Toggleable {
	boolean isOn();
	void setOn(boolean selected);
	void reset();
}
