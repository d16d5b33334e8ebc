/*
 * Shows a title and a block of wrapped text in a 320 by 240 popup panel with an exit command, and
 * returns control to a previous scene on key code -7. The constructor builds every widget at once.
 * It takes the title, footer and exit command from the widgets registered in SceneRegistry under
 * "title", "foot" and "exit", so those must be registered first. show() slides the panel in and
 * makes it the current layer. handleEvent, also reached through handleLiveEvent, shows preScene,
 * which must be assigned before -7 arrives.
 */
package unnamed;

public final class NoticeDetailScene
implements ViewListener
{
    private PopupPanel form;
    public ViewListener preScene;
    ScrollableList contentBox;

    public NoticeDetailScene(String title, String content)
    {
        {
            this.form = new PopupPanel();
            this.form.setX(0);
            this.form.setY(0);
            this.form.setHeight(240);
            this.form.setWidth(320);
        }
        ScrollingLabel titleLabel;
        Widget titleWidget;
        {
            titleLabel = (ScrollingLabel)((ScrollingLabel)SceneRegistry.getScene("title")).ensure(new ScrollingLabel());
            titleWidget = titleLabel;
            titleLabel.setText(title);
        }
        {
            Widget foot = (PopupPanel)SceneRegistry.getScene("foot");
            Widget footer = (PopupPanel)foot.ensure(new PopupPanel());
            MenuItem exitCmd;
            {
                exitCmd = (MenuItem)((MenuItem)SceneRegistry.getScene("exit")).ensure(new MenuItem());
                exitCmd.setText("\u8FD4  \u56DE");
                {
                    this.contentBox = new ScrollableList();
                    this.contentBox.setX(0);
                    // The text box starts just below the title: a title reporting getWidth2() of
                    // 30 puts it at y 33.
                    this.contentBox.setY(titleWidget.getWidth2() + 3);
                    this.contentBox.setHeight(240);
                    this.contentBox.setFont(Resources.defaultFont);
                    this.contentBox.setForeColor(0);
                    // The width is what remains of 320 after the box's y, the footer's getWidth2()
                    // and a 3-pixel gap; y 33 with a footer reporting 30 leaves 254.
                    this.contentBox.setWidth(320 - this.contentBox.getY() - footer.getWidth2() - 3);
                    {
                        this.contentBox.wrapText(content);
                        this.form.addChild((Widget)this.contentBox);
                        this.form.addChild(titleWidget);
                        this.form.addChild(footer);
                        this.form.addChild((Widget)exitCmd);
                        this.form.setFocusChild((Widget)exitCmd);
                        this.form.setTag(this);
                        // The exit command is focused first, but the content box replaces it, so
                        // the content box holds focus when the scene opens.
                        this.form.setFocusChild((Widget)this.contentBox);
                        this.contentBox.setSelected(true);
                    }
                }
            }
        }
    }

    public final void handleEvent(InputEvent ev)
    {
        if(ev == null)
        {
            return;
        }
        if(ev.getKeyCode() == -7 && this.form != null)
        {
            this.preScene.show();
            MainCanvas.previousLayer = null;
            MainCanvas.previousLayer = null;
            // Only a MainCanvas2 predecessor gets this panel moved to x 240, closed and re-added
            // as a layer, the reverse of the offset and position that show() sets.
            if(this.preScene instanceof MainCanvas2)
            {
                this.form.setOffsetX(0);
                this.form.setOffsetY(0);
                this.form.setX(240);
                this.form.setY(0);
                this.form.close();
                LayerManager.addLayer(this.form);
            }
        }
    }

    public final void onEvent(InputEvent ev)
    {
    }

    public final void show()
    {
        this.form.setOffsetX(240);
        this.form.setOffsetY(0);
        this.form.setX(0);
        this.form.setY(0);
        this.form.open();
        LayerManager.addLayer(this.form);
        MainCanvas.setCurrentLayer(this.form);
    }

    public final void handleLiveEvent(InputEvent e)
    {
        handleEvent(e);
    }
}
