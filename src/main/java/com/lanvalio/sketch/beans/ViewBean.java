/*
 * A project view bean. A new one already holds empty Layout and Image objects, so their fields
 * read as null rather than throwing.
 */
package com.lanvalio.sketch.beans;

/**
 * One view of a project, with the resources its layout and image use.
 */
public class ViewBean {
    public String id;
    public Layout layout = new Layout();
    public Image image = new Image();

    public static class Layout {
        public String backgroundResource;
    }

    public static class Image {
        public String resName;
    }
}
