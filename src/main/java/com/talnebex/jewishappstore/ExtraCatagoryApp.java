/*
 * Pairs an app with an int position.
 */
package com.talnebex.jewishappstore;

public class ExtraCatagoryApp {

    private app app;
    private int index;

    public ExtraCatagoryApp(app appItem, int index) {
        app = appItem;
        this.index = index;
    }

    /**
     * The index keeps Java's default of zero until setIndex assigns it.
     */
    public ExtraCatagoryApp(app appItem) {
        app = appItem;
    }

    public void setIndex(int index){
        this.index = index;
    }

    public app getApp() {
        return app;
    }

    public int getIndex() {
        return index;
    }

}
