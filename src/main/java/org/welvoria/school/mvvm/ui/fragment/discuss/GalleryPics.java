package org.welvoria.school.mvvm.ui.fragment.discuss;

/** One picture or video of the device gallery in the file picker, and whether it is picked. */
public class GalleryPics {
    public String path;
    private boolean selected;

    public GalleryPics() {}

    public GalleryPics(String path) { this.path = path; }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }
}
