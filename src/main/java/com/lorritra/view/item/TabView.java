/*
 * Draws a strip of tab titles along the top of its area, with the selected tab's child view
 * filling the space below, and routes key and pointer input either to tab switching or to that
 * child. Titles and child views sit in two parallel Vectors by position. currentIndex picks the
 * selected pair and startIndex picks the first title shown, while refreshTabView recomputes how
 * many titles fit per row and re-reads currentSubItem from currentIndex. Both paint and the key
 * handlers branch on lineNum, paging sideways for one row or wrapping for several. popout and
 * popin pass the view to TheCanvas.setFlashView, and threadAction then steps currentX and currentY
 * toward x and y, getActionResult reports whether they still differ, and setActionResult settles
 * visibility for the direction.
 */
package com.lorritra.view.item;

import com.lorritra.TheCanvas;
import com.lorritra.view.View;
import com.lorritra.view.until.ViewEvent;
import com.zalroren.Res;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tab视图,包含多个标签项
 */
public class TabView extends View{
    /**
     * selectImg1 is the background of the selected title and selectImg2 the background of the
     * others. init loads both from Res.imageTable and setSelectImage replaces them.
     */
    private Image selectImg1;
    private Image selectImg2;
    /**
     * Arrow images drawn at each end of the strip. Their widths are taken out of the row width in
     * refreshTabView, and the left width also shifts the first title right.
     */
    private Image imgLeft;
    private Image imgRight;

    /**
     * init reads images from Res.imageTable, so they must be there before construction. If the
     * table gives null for "tabitem1", getWidth in init throws NullPointerException.
     */
    public TabView(){
        type=TYPE_TAB;
        init();
    }

    /**
     * These are only defaults; init overwrites both with the size of the selected-title image.
     */
    private int itemTitleWidth=58;//标签项标题的宽度
    private int itemTitleHeight=20;//标签项的高度
    /**
     * Parallel to tabNames, so element i of each list belongs to the same tab.
     */
    private Vector tabItems=new Vector();//集合值
    private Vector tabNames=new Vector();//名称
    /**
     * Index of the first title drawn in the strip; the key handlers move it to keep currentIndex
     * visible.
     */
    private int startIndex=0;//每页的第一个索引
    private int currentIndex=0;//当前索引
    /**
     * Starts at 1 and is recomputed by refreshTabView, which runs only from the second added tab
     * onward.
     */
    private int itemNumPerPage=1;//每行最大标题数。
    /**
     * Exactly 1 makes paint use the single-row layout, and any other value uses paintMoreLine.
     * keyReleasedMoreLine multiplies by it to size the paging window.
     */
    private int lineNum=1;//共有多少行
    /**
     * The child drawn below the strip and given keys. It is null before the first addTabItem and
     * after removeAllTabItem.
     */
    private View currentSubItem;//当前子项
    /**
     * Pixels moved on each axis per threadAction tick.
     */
    public static final int moveStep=40;//弹出动画每次移动的距离


    /**
     * 初始tabview的样式,默认从资源表中获得
     */
    public void init(){
        selectImg1 = (Image)Res.imageTable.get("tabitem1");
        selectImg2 = (Image)Res.imageTable.get("tabitem2");
        imgLeft = (Image)Res.imageTable.get("arrowleft");
        imgRight = (Image)Res.imageTable.get("arrowright");
        // Cell size comes from selectImg1 only; setSelectImage later does not change it.
        itemTitleWidth =selectImg1.getWidth();
        itemTitleHeight =selectImg1.getHeight();
    }

    /**
     * 设置标签项行数
     * @param num
     */
    public void setLineNum(int num){
        this.lineNum =num;
    }

    /**
     * 设置选择按钮的样式
     * @param select Image 选择状态
     * @param none Image 未选择状态
     */
    public void setSelectImage(Image select,Image none){
        // itemTitleWidth and itemTitleHeight keep the values init read from the earlier images.
        selectImg1=select;
        selectImg2=none;
    }

    /**
     * 设置tab的x
     */
    public void setX(int x){
        // Only the tab's own position changes; children added earlier keep the position addTabItem
        // gave them.
        this.x=x;
    }

    /**
     * 设置tab的y
     */
    public void setY(int y){
        this.y=y;
    }

    /**
     * 插入一个对象，容纳view
     * @param title 显示名称
     * @param view 子视图
     */
    public void addTabItem(String title, View view){
        // The child is laid out below the title strip from the tab's current bounds, so position
        // and size must be set before adding. Example: y=40 and height 200 with a 20-pixel strip
        // give the child y=60 and height 180.
        view.setX(x);
        view.setY(y+itemTitleHeight);
        view.setWidth(width);
        view.setHeight(height-itemTitleHeight);
        tabItems.addElement(view);
        tabNames.addElement(title);
        // The first tab becomes current directly. Later tabs go through refreshTabView, which also
        // recomputes itemNumPerPage, so with a single tab itemNumPerPage keeps its earlier value.
        if(tabItems.size()==1){
            currentSubItem=view;
            currentIndex=0;
        }
        else{
            refreshTabView();
        }
    }

    //刷新tab项，计算每行最多可显示的标题数,并更新当前子项
    public void refreshTabView(){
        // Example: width 240 with two 10-pixel arrows leaves w=220, and 58-pixel titles give
        // (220-2)/60 = 3 titles per row.
        int w=width-imgLeft.getWidth()-imgRight.getWidth();
        itemNumPerPage=(w-2)/(itemTitleWidth +2);
        // When currentIndex is past the end, currentSubItem keeps whatever it held before.
        if(currentIndex < tabItems.size()){
            currentSubItem = (View)tabItems.elementAt(currentIndex);
        }
    }

    /**
     * 移除对象view
     * @param title 显示名称
     * @param view 子视图
     */
    public void removeTabItem(String title, View view){
        // Vector.removeElement drops the first equal element in each list independently.
        // currentIndex, startIndex and currentSubItem are left unchanged.
        tabItems.removeElement(view);
        tabNames.removeElement(title);
    }

    /**
     * 移除所有tab项
     */
    public void removeAllTabItem(){
        tabItems.removeAllElements();
        tabNames.removeAllElements();
        // Resets paging and selection, and the null currentSubItem means paint draws no child
        // until a tab is added again.
        startIndex=0;
        currentIndex=0;
        currentSubItem=null;
    }

    /**
     * 得到当前子项
     * @return View 子项
     */
    public View getCurrentSub() {
        return currentSubItem;
    }

    /**
     * 弹出框淡出
     */
    public void popout(){
        // Made visible up front so the slide can be drawn while it runs.
        visible=true;
        popDirect=POP_OUT;
        TheCanvas.setFlashView(this);
    }

    /**
     * 弹出框淡入
     *
     */
    public void popin(){
        // Visibility stays on until setActionResult ends the slide and hides the view.
        popDirect=POP_IN;
        TheCanvas.setFlashView(this);
    }

    /**
     * 执行轮询动画时,得到结果
     * @return boolean true:继续轮询，false:终止此次轮询
     */
    public boolean getActionResult() {
        // The animation goes on while the drawn position differs from the target on either axis.
        if(currentX==x && currentY==y){
            return false;
        }
        return true;
    }

    /**
     * 设置结果,与getActionResult配合使用,如果为淡入,则为
     * visible=false,如果为淡出,则visible=true;
     * @param result boolean 如果进行了本轮询,则为true;否则为false
     */
    public void setActionResult(boolean result) {
        // Resetting popDirect to 0 makes paint draw at x and y again instead of currentX and
        // currentY.
        if(popDirect==POP_IN){
            popDirect=0;
            visible=false;
        }
        else if(popDirect==POP_OUT){
            popDirect=0;
            visible=true;
        }
    }

    /**
     * 为淡入还是淡出
     */
    public  int popDirect=0;
    /**
     * 淡出
     */
    private static final int POP_OUT=1;
    /**
     * 淡入
     */
    private static final int POP_IN=2;

    /**
     * 轮询执行的动作
     */
    public void threadAction(){
        int step=moveStep;
        // Each axis moves one step toward its target and snaps to it once closer than a step.
        // Example: currentX=100 and x=0 go 60, then 20, then snap to 0, so getActionResult turns
        // false after three ticks.
        if(Math.abs(this.x-currentX)< step){
            currentX=x;
        }
        else{
            if(currentX<x){
                currentX+= step;
            }
            else if( currentX>x){
                currentX-= step;
            }
        }
        if(Math.abs(this.y-currentY)< step){
            currentY=y;
        }
        else{
            if(currentY<y){
                currentY+= step;
            }
            else if(currentY>y){
                currentY-= step;
            }
        }
    }

    /**
     * 设置当前标题位置，强制刷新
     * @param index int 标题项位置
     */
    public void setCurrentItem(int index){
        // Out-of-range indexes are ignored, which covers every index when there are no tabs.
        // startIndex is not moved, so the chosen title can lie outside the visible row.
        if(index>=0 && index<=tabItems.size()-1) {
            this.currentIndex=index;
            this.currentSubItem=(View)tabItems.elementAt(index);
        }
    }

    /**
     * 实现水平显示的标题描绘
     * @param g Graphics
     * @param drawX int
     * @param drawY int
     */
    public void paintSingleLine(Graphics g,int drawX,int drawY){
        // The first title starts 3 pixels right of the left arrow, and each later cell begins
        // itemTitleWidth+2 further on.
        int dx=drawX+imgLeft.getWidth()+3;
        int dy=drawY;
        g.setColor(fontColor);
        // Draws at most itemNumPerPage titles from startIndex and never goes past the last tab.
        for(int i=startIndex;i<startIndex+itemNumPerPage && i<=tabItems.size()-1;i++){
            Image tmpImg=selectImg2;
            if(i==currentIndex){
                tmpImg=selectImg1;
            }
            String str=(String)tabNames.elementAt(i);
            // With exactly one tab, the unselected image is stretched across the strip by tiling
            // slices of its width minus 10, each slice under its own clip, and the title is
            // left-aligned instead of centred.
            if(tabNames.size()==1){
                dx-=2;
                tmpImg=selectImg2;
                int tl=tmpImg.getWidth()-10;
                // count is the number of slices needed to cover the rest of the width. With a
                // 58-pixel image, each slice after the first is 48 pixels wide.
                int count=((width+imgLeft.getWidth()-dx-3)/tl)+1;
                int cx=g.getClipX();
                int cy=g.getClipY();
                int cw=g.getClipWidth();
                int ch=g.getClipHeight();
                g.drawImage(tmpImg,dx-imgLeft.getWidth(),dy,20);
                for(int j=1;j<count;j++){
                    g.setClip(dx-imgLeft.getWidth()+j*tl,dy,tl,tmpImg.getHeight());
                    // A slice that would run past the right end is drawn flush against that end
                    // instead.
                    if(dx-imgLeft.getWidth()+j*tl-5+tmpImg.getWidth() > dx-imgLeft.getWidth()+width-3-imgRight.getHeight()){
                        g.drawImage(tmpImg,dx-imgLeft.getWidth()+width-3-tmpImg.getWidth(),dy,20);
                    }
                    else{
                        g.drawImage(tmpImg,dx-imgLeft.getWidth()+j*tl-5,dy,20);
                    }
                }
                // The caller's clip is restored.
                g.setClip(cx,cy,cw,ch);
                // Vertical centring: half the gap between the strip height and the font height.
                g.drawString(str,dx,dy+((itemTitleHeight-g.getFont().getHeight())>>1),20);
            }
            else{
                g.drawImage(tmpImg,dx,dy,20);
                // Anchor 20 is Graphics.TOP|Graphics.LEFT. The title is centred in its cell, with
                // >>1 halving each gap. Example: a 58-pixel cell and 30-pixel text give an x
                // offset of 14.
                g.drawString(str,dx+((itemTitleWidth -g.getFont().stringWidth(str))>>1),dy+((itemTitleHeight-g.getFont().getHeight())>>1),20);
            }
            dx+=2;
            dx+=itemTitleWidth;
            // The loop also stops once the next cell would start past the tab's right edge.
            if(i-startIndex>=itemNumPerPage-1 || dx>drawX+width){
                break;
            }
        }
    }

    /**
     * 是否显示背景图
     */
    private boolean showImg=true;

    /**
     * 设置是否显示背景图
     * @param isShow boolean
     */
    public void setShowImg(boolean isShow){
        this.showImg=isShow;
    }

    /**
     * 实现多行显示的标题描绘
     * @param g Graphics
     * @param drawX int
     * @param drawY int
     */
    public void paintMoreLine(Graphics g,int drawX,int drawY){
        // Wraps titles into rows of itemNumPerPage. Each row sits lower by the selected image's
        // height plus 2, and drawing stops after lineNum rows.
        int startX=drawX+imgLeft.getWidth()+3;
        int dx=startX;
        int dy=drawY;
        g.setColor(fontColor);
        int num=0;
        int line=1;
        // No per-page bound applies here; the row counter ends the loop.
        for(int i=startIndex;i<tabItems.size();i++){
            Image tmpImg=selectImg2;
            if(i==currentIndex){
                tmpImg=selectImg1;
            }
            if(showImg){
                g.drawImage(tmpImg,dx,dy,20);
            }
            String str=(String)tabNames.elementAt(i);
            // The current title is white only while the tab has focus, and every other title is
            // black. This overrides the fontColor set above.
            if(currentIndex==i && isFocus()){
                g.setColor(0xFFFFFF);
            }
            else{
                g.setColor(0);
            }
            g.drawString(str,dx+((itemTitleWidth -g.getFont().stringWidth(str))>>1),dy+((itemTitleHeight-g.getFont().getHeight())>>1),20);
            //如果不显示标题背景图,则添加一个底线
            if(!showImg && i==currentIndex && isFocus()){
                // The underline spans exactly the centred text width along the bottom of the cell.
                g.drawLine(dx+((itemTitleWidth -g.getFont().stringWidth(str))>>1),dy+itemTitleHeight,
                        dx+((itemTitleWidth -g.getFont().stringWidth(str))>>1)+ g.getFont().stringWidth(str),dy + itemTitleHeight);
            }
            dx+=2;
            dx+=itemTitleWidth;
            num++;
            // Example: with 3 per row and lineNum 2, titles 3 to 5 go on row 2. After title 5,
            // line becomes 3 and the loop breaks.
            if(num>=itemNumPerPage){
                dx=startX;
                dy+=selectImg1.getHeight()+2;
                line++;
                num=0;
            }
            if(line>lineNum){
                break;
            }
        }

    }

    /**
     * 绘画
     * @param g Graphics
     */
    public void paint(Graphics g){
        if(!visible) return;
        g.setFont(font);
        int drawX=x;
        int drawY=y;
        // During a slide, the background and strip are drawn at the animated position.
        if(popDirect>0){
            drawX=currentX;
            drawY=currentY;
        }
        drawImage(g,img,drawX,drawY);
        if(lineNum==1){
            paintSingleLine(g,drawX,drawY);
        }
        else{
            paintMoreLine(g,drawX,drawY);
        }
        if(popDirect>0){
            // Children keep the coordinates addTabItem gave them, so the Graphics origin is
            // shifted by the slide offset around their paint calls and shifted back afterward.
            g.translate(drawX-x,drawY-y);
        }
        // Extra items and then the current child are drawn after the strip, so they cover it where
        // they overlap.
        for(int i=0;i<items.size();i++) {
            View view = (View)items.elementAt(i);
            if(view!=null){
                view.paint(g);
            }
        }
        if(currentSubItem!=null){
            currentSubItem.paint(g);
        }
        if(popDirect>0){
            g.translate(x-drawX,y-drawY);
        }
        // Arrows appear only when there is more than one tab. They are drawn last so they sit over
        // the children, and each is centred in the strip using its own height.
        if(imgLeft!=null && tabNames.size()>1){
            g.drawImage(imgLeft,drawX,drawY+((itemTitleHeight -imgLeft.getHeight())>>1),20);
        }
        if(imgRight!=null && tabNames.size()>1){
            g.drawImage(imgRight,drawX+width-imgRight.getWidth(),drawY+((itemTitleHeight -imgRight.getHeight())>>1),20);
        }
        // The soft buttons are painted after the translation is undone, so they do not slide.
        if(leftButton!=null){
            leftButton.paint(g);
        }
        if(rightButton!=null){
            rightButton.paint(g);
        }
    }

    /**
     * 按键事件,横排布局
     * @param keyCode int
     * @return ViewEvent
     */
    public ViewEvent keyReleasedSingleLine(int keyCode) {
        // Moving left from the first visible title scrolls back one position. At tab 0 the
        // decrement is undone by the clamp to 0.
        if(keyCode== Canvas.LEFT ){
            if(currentIndex==startIndex){
                startIndex--;
            }
            if(currentIndex>0){
                currentIndex--;
            }
            if(startIndex<0){
                startIndex=0;
            }
            refreshTabView();
        }
        else if(keyCode== Canvas.RIGHT){
            // Example: with startIndex 0, 3 per row and currentIndex moving 2 to 3, 3 > 2, so
            // startIndex becomes 1.
            if(currentIndex<tabItems.size()-1){
                currentIndex++;
            }
            if(currentIndex> startIndex +itemNumPerPage - 1){
                startIndex++;
            }
            refreshTabView();
        }
        else if(keyCode== Canvas.DOWN || keyCode==Canvas.UP){
            // Up, Down and Fire go to the current child first, and its event wins when non-null.
            // currentSubItem must not be null here.
            ViewEvent sube = currentSubItem.keyReleasedAction(keyCode);
            if(sube != null){
                return sube;
            }
        }
        else if(keyCode==Canvas.FIRE){
            ViewEvent sube = currentSubItem.keyReleasedAction(keyCode);
            if(sube != null){
                return sube;
            }
        }
        // Any key not answered by the child returns an event naming this view, with the current
        // child as source.
        ViewEvent e =new ViewEvent();
        e.setView(this);
        e.setSource(currentSubItem);
        e.setKeyCode(keyCode);
        e.setDesc("tab");
        return e;
    }

    /**
     * 按键事件,多行布局
     * @param keyCode int
     * @return ViewEvent
     */
    public ViewEvent keyReleasedMoreLine(int keyCode) {
        if(keyCode== Canvas.LEFT ){
            if(currentIndex==startIndex){
                startIndex--;
            }
            if(currentIndex>0){
                currentIndex--;
            }
            if(startIndex<0){
                startIndex=0;
            }
            refreshTabView();
        }
        else if(keyCode== Canvas.RIGHT){
            if(currentIndex<tabItems.size()-1){
                currentIndex++;
            }
            // The window spans itemNumPerPage*lineNum titles, and startIndex still advances by one
            // title, not by a whole row.
            if(currentIndex> startIndex +itemNumPerPage*lineNum - 1){
                startIndex++;
            }
            refreshTabView();
        }
        else if(keyCode== Canvas.DOWN || keyCode==Canvas.UP){
            ViewEvent sube = currentSubItem.keyReleasedAction(keyCode);
            if(sube != null){
                return sube;
            }
        }
        else if(keyCode==Canvas.FIRE){
            ViewEvent sube = currentSubItem.keyReleasedAction(keyCode);
            if(sube != null){
                return sube;
            }
        }
        ViewEvent e =new ViewEvent();
        e.setView(this);
        e.setSource(currentSubItem);
        e.setKeyCode(keyCode);
        e.setDesc("tab");
        return e;
    }

    public ViewEvent keyReleasedAction(int keyCode) {
        // A lineNum of 0 or 1 takes the single-row handler, while paint uses the single-row layout
        // only for exactly 1.
        if(lineNum<2){
           return keyReleasedSingleLine(keyCode);
        }
        else{
           return keyReleasedMoreLine(keyCode);
        }
    }

    int iCounter=0;
    public ViewEvent pointerDragged(int lastX,int lastY,int px, int py) {
        // The counter wraps after 9999, and only odd counts are passed to the child, so every
        // other drag returns an event naming just this view.
        iCounter++;
        if(iCounter>9999){iCounter=0;}
        ViewEvent e =new ViewEvent();
        e.setView(this);
        if(iCounter%2==0)return e;
        if(currentSubItem != null){
            return currentSubItem.pointerDragged(lastX,lastY,px,py);
        }
        return e;
    }


    public ViewEvent pointerReleased(int px, int py) {
        ViewEvent e =new ViewEvent();
        // Width of 10 is used when there is no left arrow image.
        int arrowWidth=10;
        if(imgLeft!=null){
            arrowWidth=imgLeft.getWidth();
        }
        // Each arrow's tap zone is its width plus a small margin at that end of the strip, and a
        // tap is handled exactly like the LEFT or RIGHT key.
        if(isPointInRect(px,py,x,y,arrowWidth+3,itemTitleHeight)){
            return keyReleasedAction(Canvas.LEFT);
        }
        else if(isPointInRect(px,py,x+width-arrowWidth-3,y,arrowWidth+6,itemTitleHeight)){
            return keyReleasedAction(Canvas.RIGHT);
        }
        else if(clickTableName(px,py)){
            e.setKeyCode(Canvas.LEFT);
            e.setView(this);
            return e;
        }

        // Only the current child is tested. A tap inside it is forwarded, and a tap on one of its
        // soft buttons becomes a soft-key event.
        for(int i=0;i<tabItems.size();i++){
            View v=(View)tabItems.elementAt(i);
            if(i==currentIndex) {
                if(v.isPointMe(px,py)){
                    return v.pointerReleased(px,py);
                }
                else if(v.getLeftButton()!=null && v.getLeftButton().isPointMe(px,py)){
                    e.setView(v.getLeftButton());
                    e.setKeyCode(ViewEvent.KEY_SOFT_LEFT);
                    e.setSource(v.getLeftButton());
                    return e;
                }
                else if(v.getRightButton()!=null && v.getRightButton().isPointMe(px,py)){
                    e.setView(v.getRightButton());
                    e.setKeyCode(ViewEvent.KEY_SOFT_RIGHT);
                    e.setSource(v.getRightButton());
                    return e;
                }
            }
        }
        // When nothing was hit, the event carries no view.
        return e;
    }

//判断点是否在本视图对像中
    public boolean isPointMe(int px,int py){
        // The right and bottom edges count as inside. Otherwise the point also belongs to this
        // view when any child or one of its soft buttons claims it.
        if(px>=x && py>=y && px-x<=width && py-y<=height){
            return true;
        }
        for(int i=0;i<tabItems.size();i++){
            View v=(View)tabItems.elementAt(i);
            if(v.isPointMe(px,py)){
                return true;
            }
            else if(v.getLeftButton()!=null && v.getLeftButton().isPointMe(px,py)){
                return true;
            }
            else if(v.getRightButton()!=null && v.getRightButton().isPointMe(px,py)){
                return true;
        }
    }
    return false;
    }

    //点击标题名称时切换当前标签
    public boolean clickTableName(int px,int py){
        // Follows the cell positions of paintSingleLine so a tap maps to the title drawn there.
        // Only the first row is tested, and the hit box uses the image size rather than the cell
        // width.
        int dx=x+imgLeft.getWidth()+3;
        int dy=y;
        for(int i=startIndex;i<startIndex+itemNumPerPage && i<=tabItems.size()-1;i++){
            Image tmpImg=selectImg2;
            if(i==currentIndex){
                tmpImg=selectImg1;
            }
            if(View.isPointInRect(px,py,dx,dy,tmpImg.getWidth(),tmpImg.getHeight())){
                // currentIndex is set directly, and refreshTabView then loads the matching child.
                this.currentIndex=i;
                refreshTabView();
                return true;
            }
            dx+=2;
            dx+=itemTitleWidth;
            if(i-startIndex>=itemNumPerPage-1 || dx>x+width){
                break;
            }
        }
        return false;
    }

    /**
     * 得到当前标题位置
     * @return int
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 设置当前标题位置
     * @param currentIndex int 标题项位置
     */
    public void setCurrentIndex(int currentIndex) {
        // There is no bounds check and no refresh; currentSubItem only follows at the next
        // refreshTabView.
        this.currentIndex = currentIndex;
    }

    public int itemSize() {
        return tabItems.size();
    }
    //Tab状态
    public int getStartIndex() {
        return startIndex;
    }
    public void setStartIndex(int startIndex) {
        // The upper clamp is applied first, so when there are fewer tabs than a page the lower
        // clamp gives 0. Example: 5 tabs with 3 per page give an upper bound of 5 - 3 = 2.
        if(startIndex> tabItems.size()-this.itemNumPerPage){
            startIndex= tabItems.size()-this.itemNumPerPage;
        }
        if(startIndex<0){
            startIndex=0;
        }
        this.startIndex=startIndex;
    }

}
