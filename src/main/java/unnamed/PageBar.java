/*
 * A page-navigation widget for a ListView: previous and next arrow images sit at its two ends,
 * with page numbers between them and the current page in red. The constructor takes the width and
 * the arrow images from the list and from the shared image cache, and turns off key handling when
 * the list is horizontal. handleCommand returns an event carrying the list for LEFT when an
 * earlier page exists and for RIGHT when a later one exists; the page change itself is left to
 * whoever handles that event. setCurrentPage and setPageCount only store the values used for
 * painting and for these checks.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 翻页条控件
 */
public final class PageBar extends Widget {

    // 当前页
    private int currentPage = 1;
    // 总页数
    private int pageCount = 2;

    // 上一页
    private Image prevImage;
    // 下一页
    private Image nextImage;
    // 所属列表
    private ListView parent2;
    // 页码模式，为1时不响应翻页
    private byte pageMode = 0;
    
    public PageBar(final ListView list) {
        super();
        kind = 11;
        parent2 = list;
        // The width is copied once; later changes to the list's width are not followed.
        width = list.getWidth();
        height = 16;
        
        // A horizontal list sets pageMode to 1, which makes handleCommand ignore every key.
        if(list.selectMode == ListView.ORIENTATION_HORIZONTAL) {
        	pageMode = 1;
        }else{
        	pageMode = 0;
        }
        
        // The arrow images come from the shared cache under "prepage" and "nextpage"; either may
        // be null, and drawing and the hit tests then fall back to no image or a 10 px box.
        setImages((Image) Resources.imageCache.get("prepage"), 
        		(Image) Resources.imageCache.get("nextpage"));
    }

    /**
     * 设置上一页和下一页图片
     */
    public final void setImages(final Image previous, final Image next) {
        prevImage = previous;
        nextImage = next;

        if(prevImage != null && nextImage != null) {
        	return;
        }
    }

    /**
     * 获取当前页
     * @return
     */
    public final int getCurrentPage() {
        return currentPage;
    }

    /**
     * 设置当前页
     * 
     * @param page
     */
    public final void setCurrentPage(final int page) {
        currentPage = page;
        System.out.println("设置当前页为:" + page);
    }

    /**
     * 获取总页数
     * @return
     */
    public final int getPageCount() {
        return pageCount;
    }

    /**
     * 设置总页数
     */
    public final void setPageCount(final int pages) {
        pageCount = pages;
    }

    /**
     *  绘制上一页、下一页和页码
     */
    public final void paint(final Graphics g) {
    	
        g.setColor(backColor);
        // The whole bar is filled with backColor before the optional image and the page numbers
        // are drawn.
        g.fillRect(x, y, width, height);
        g.setFont(font);
        if (image != null) {
            g.drawImage(image, x, y,
                        Graphics.LEFT | Graphics.TOP);
        }
        
        drawPages(g);
    }

    /**
     *  上一页按钮是否被点击
     */
    public final boolean isOverPrevButton(final int x2, final int y2) {

        // Without an arrow image the hit box is a 10 by 10 px square at the bar's top-left; with
        // one it takes the image's size, measured from the bar's top even though the arrow is
        // drawn vertically centered.
        int prevWidth = 10;
        int prevHeight = 10;
        if (prevImage != null) {
            prevWidth = prevImage.getWidth();
            prevHeight = prevImage.getHeight();
        }
        
        return Widget.isInRect(x2, y2, x, y,
                               prevWidth, prevHeight);
    }

    /**
     * 下一页按钮是否被点击
     *
     */
    public final boolean isOverNextButton(final int x2,
                                    final int y2) {

        // Same fallback as the previous button, but the box is flush with the right edge; e.g.
        // width 240 with no image gives a box starting at x + 230.
        int nextWidth = 10;
        int nextHeight = 10;
        if (nextImage != null) {
            nextWidth = nextImage.getWidth();
            nextHeight = nextImage.getHeight();
        }

        return Widget.isInRect(x2, y2,
                               x + width - nextWidth, y,
                               nextWidth, nextHeight);
    }

    private void drawPages(final Graphics g) {
        if (prevImage != null) {
            g.drawImage(prevImage, x,
                        y + (height -
                                       prevImage.getHeight()) /
                        2, Graphics.LEFT | Graphics.TOP);
        }

        if (nextImage != null) {
            g.drawImage(nextImage,
                        x + width - nextImage.getWidth(),
                        y +
                        (height -
                                nextImage.getHeight()) / 2,
                        Graphics.LEFT | Graphics.TOP);
        }

        // Numbers start 5 px right of the previous arrow, or 5 px right of x when there is no
        // arrow image.
        int x2 = (int) (x +
                              (prevImage != null ? prevImage.getWidth() : 0) +
                              5);
        // Numbers are centered vertically; e.g. a height of 16 and a font height of 12 give y + 2.
        int y2 = (int) (y +
                              ((height -
                                        g.getFont().getHeight()) >>
                               1));

        String num;
        int numWidth;

        // Numbering starts at the current page, so earlier pages are not drawn; the loop ends at
        // pageCount or when the next number would start less than 8 px before the next arrow.
        for (int page = currentPage;
                page <= pageCount; ++page) {
            if(page == currentPage) {
            	g.setColor(0xff0000);
            }else{
            	g.setColor(foreColor);
            }
            num = String.valueOf(page);
            
            // 超出下一页按钮左侧时停止绘制
            if(x2 > x + width - (nextImage != null ? nextImage.getWidth() : 0) - 8) {
            	break;
            }
            
            g.drawString(num, x2, y2,
                         Graphics.LEFT |
                         Graphics.TOP);
            numWidth = g.getFont().
                             stringWidth(num);
            // Each number is followed by an 8 px gap.
            x2 += numWidth;
            x2 += 8;
        }
        
    }

    /**
     * 交互事件
     */
    public final InputEvent dispatchKey(int code) {
    	return null;
    }
    
    public final InputEvent handleCommand(int code) {
    	if(pageMode == 1) {
    		return null;
    	}
    	// The event is built first but returned only when the move is possible; e.g. LEFT on page
    	// 1 or RIGHT on the last page returns null, as does any other key.
    	InputEvent evt = new InputEvent();
        evt.setView(this);
        evt.setKeyCode(code);
        evt.setDesc("pageNuber");
        evt.setData(parent2);
        if(code == Canvas.LEFT) {
        	if(currentPage > 1) {
        		return evt;
        	}
        }else if(code == Canvas.RIGHT) {
        	if(currentPage < pageCount) {
        		return evt;
        	}
        }
    	return null;
    }
}
