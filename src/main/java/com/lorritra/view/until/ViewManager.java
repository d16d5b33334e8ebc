/*
 * Keeps a static registry from string ids to View objects in one shared Hashtable, and holds a
 * small tag parser that builds view trees from XML-like text. getNextEvent reads the name inside
 * the first tag, and getTagContent takes the text between an exact <tag> and </tag> pair.
 * buildViewsByXML and pharseXML use these two to create views for known tag names and attach them
 * to a parent with addItem. Every method is static, so all callers share the same table.
 */
package com.lorritra.view.until;

import com.lorritra.view.View;
import com.lorritra.view.item.ButtonView;
import com.lorritra.view.item.FormView;
import com.lorritra.view.item.ImageItem;
import com.lorritra.view.item.ListView;
import com.lorritra.view.item.Progress;
import com.lorritra.view.item.TitleView;

import java.util.Hashtable;

public class ViewManager {

    /**
     * Filled only through addView; the parsing methods attach views to parents but never register
     * them here.
     */
    public static Hashtable table = new Hashtable();

    /**
     * 通过名称获得view
     *
     * @param id view name
     * @return view
     */
    public static View getViewByName(String id) {
        return (View) table.get(id);
    }

    /**
     * 添加view
     *
     * @param id
     * @param view
     */
    public static void addView(String id, View view) {
        // Putting an id that is already present replaces the earlier view; Hashtable throws
        // NullPointerException for a null id or view.
        table.put(id, view);
    }

    /**
     * 删除view
     *
     * @param id
     */
    public static void removeView(String id) {
        // An unknown id does nothing; otherwise the view is detached from its container, removed
        // from the table and then cleared.
        if (table.containsKey(id)) {
            View view = (View) table.get(id);
            View parent = view.getContainer();
            if (parent != null) {
                parent.removeItem(view);
            }
            table.remove(id);
            view.clear();
            view = null;
        }
    }

    /**
     * 清空所有view
     */
    public static void clearViews() {
        // Unlike removeView, this only drops the table entries: views are neither detached from
        // their containers nor cleared.
        table.clear();
    }

    /**
     * 获得map中元素的个数
     *
     * @return 元素个数
     */
    public static int getSize() {
        return table.size();
    }

    /**
     * 判断name所表示的view是否存在
     *
     * @param name viewname
     * @return true存在 false不存在
     */
    public static boolean containView(String name) {
        return table.containsKey(name);
    }

    public static View buildViewsByXML(View aView,String viewSource){
        try{
            if(viewSource==null){
                return null;
            }
            //去空
            viewSource = viewSource.trim();

            // Each pass consumes one tag from the front of the text; the loop ends when the text
            // is empty or getNextEvent finds no tag.
            while(viewSource.length()>0){
                String tag = getNextEvent(viewSource);
                if(tag==null){
                    break;
                }
                // By default the text is consumed through the first '>', which skips one tag,
                // comment or "<?" line per pass.
                int next = viewSource.indexOf(">")+1;
                if(!tag.equals("cmt")){
                    if(tag.equals("form")){
                        String content = getTagContent(viewSource,"form");
                        if(content!=null){
                            View view = new FormView();
                            // The inner content is parsed recursively into a new FormView and
                            // attached to aView, and reading then resumes after the first
                            // "</form>" in the text.
                            view = buildViewsByXML(view,content);
                            aView.addItem(view);
                            next = viewSource.indexOf("</form>")+"</form>".length();
                        }
                    }else if(tag.equals("list")){

                    }
                }
                viewSource = viewSource.substring(next).trim();
            }
            return aView;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    
    public static String getViewXmlByEvent(String event,String viewSource){
        return getTagContent(viewSource,event);
    }

    //获得下一个事件的view名称
    public static String getNextEvent(String viewSource){
        // Returns "cmt" when the first '<' opens "<!--", and "start" when it opens "<?". Otherwise
        // it returns the trimmed text between the first '<' and first '>', e.g. "  <form id=a>"
        // gives "form id=a". It returns null when there is no tag or when '>' comes first.
        int start = viewSource.indexOf("<");
        int end = viewSource.indexOf(">");
        //注释
        int cmt = viewSource.indexOf("<!--");
        //是否是start标签
        int start_e = viewSource.indexOf("<?");
        if(start<0||end<0){
            return null;
        }else{
            if(cmt==start){
              return "cmt";
            }else if(start_e==start){
                return "start";
            }else{
                if(end>start){
                    return viewSource.substring(start+1, end).trim();
                }else{
                   return null;
                }
            }
        }
    }

    /**
     * Handles only the first tag in the text: for a known name it creates that view, parses its
     * inner content recursively into it and attaches it to aView, while "id" sets aView's id.
     * Empty content yields null, so "<form></form>" attaches nothing, and an unknown name returns
     * aView unchanged.
     */
    public static View pharseXML(View aView,String viewSource){
        if(viewSource!=null){
            viewSource = viewSource.trim();
        }
        if(viewSource==null||viewSource.length()<=0){
            return null;
        }
        String event = getNextEvent(viewSource);
        View newView = null;
        if(event == null){
            return null;
        }else if(event.equals("form")) {
            newView = new FormView();
            newView = pharseXML(newView,getTagContent(viewSource,event));
        }else if(event.equals("list")){
            newView = new ListView();
            newView = pharseXML(newView,getTagContent(viewSource,event));
        }else if(event.equals("title")){
            newView = new TitleView();
            newView = pharseXML(newView,getTagContent(viewSource,event));
        }else if(event.equals("imageitem")){
            newView = new ImageItem();
            newView = pharseXML(newView,getTagContent(viewSource,event));
        }else if(event.equals("button")){
            newView = new ButtonView();
            newView = pharseXML(newView,getTagContent(viewSource,event));
        }else if(event.equals("progress")){
            newView = new Progress();
            newView = pharseXML(newView,getTagContent(viewSource,event));
        }else if(event.equals("id")){
            aView.setId(getTagContent(viewSource,"id"));
        }
        if(newView!=null){
            aView.addItem(newView);
        }
        return aView;
    }

    public static String getTagContent(String src, String tag) {
        // The escapes are '<' and '>', so the tag "id" is searched as "<id>" and "</id>"; an
        // opening tag with attributes is not found.
        String tag_h = "\u003C" + tag + "\u003E";
        String tag_t = "\u003C/" + tag + "\u003E";

        int start = src.indexOf(tag_h);
        int end = src.indexOf(tag_t);
        // Returns null when either tag is missing or the closing tag comes first; "<a></a>" gives
        // "". Because the first closing tag is used, "<form><form>x</form></form>" gives
        // "<form>x".
        if (start < 0 || end <= start)
            return null;
        return src.substring(start + tag_h.length(), end);
    }
}
