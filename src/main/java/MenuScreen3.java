/*
 * Draws a static sound setting page: the background and cloud layers at the origin, with the
 * question image centred on top. Completion is reported through nextState once markDone is called.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sound setting page (main menu choice 3): background, clouds and the centred sound question.
 */
public final class MenuScreen3 {

    public static int frameDelay = 100;

    private Image changeImage;
    private Image cloudImage;
    private Image bgImage;
    /** Set to 1 by {@link #markDone}. */
    public byte nextState = 0;

    public MenuScreen3() {
        loadImages();
    }

    public final void render(Graphics g) {
        g.drawImage(bgImage, 0, 0, 0);
        g.drawImage(cloudImage, 0, 0, 0);
        // Centring assumes a 240x320 screen, so a 100 px wide image lands at x 70.
        g.drawImage(changeImage, (240 - changeImage.getWidth()) >> 1, (320 - changeImage.getHeight()) >> 1, 0);
    }

    public final void markDone() {
        nextState = 1;
    }

    private void loadImages() {
        try {
            changeImage = Image.createImage("/set_Chaneg.png");
            cloudImage = Image.createImage("/menu_cloud.png");
            bgImage = Image.createImage("/menu_bg.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static helper that only requests a garbage collection.
     */
    public static void collectGarbage() {
        System.gc();
    }
}
