/*
 * Holds a title and a text, both starting as empty strings.
 */
package unnamed;

/**
 * 两个字符串组成的数据对
 */
public final class TextPair {
	public String title; //标题
	public String text; //文本

	public TextPair() {
		title = "";
		text = "";
	}
}
