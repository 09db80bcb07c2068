/*
 * Shows a block of wrapped text that scrolls over the menu background and cloud images. The
 * constructor loads the images and splits infoText into lines once. Each render call draws a frame
 * and moves the text up one pixel, restarting it lower down after the last line has passed.
 * handleKey nudges the scroll or requests state 4 through nextState.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Credits screen. Wraps the info text to the panel width and scrolls it
 * upward, wrapping around once it has scrolled out.
 */
public final class CreditsScreen {

    private String[] lines;
    public static int frameDelay = 100;
    private Image cloudImage;
    private Image bgImage;
    private Image rightWordImage;
    private int panelHeight = 280;
    private int lineHeight;
    private int scrollY = 160;
    private int tick = 0;
    public byte nextState;

    private String infoText =
            "\n"
                    + "\u793a\u4f8b\u5de5\u4f5c\u5ba4\n"
                    + "\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000\n"
                    + "\u5ba2\u670d\u90ae\u7bb1\uff1aservice@studio.example";

    public CreditsScreen() {
        loadImages();
        lineHeight = UiMetrics.fontHeight + 2;
        // Text wraps to 220 px; the panel drawn is 280 px high.
        lines = RenderUtil.wrapText(infoText, UiMetrics.font, 220);
    }

    public final void render(Graphics g) {
        // Resets the shared static frame delay to 100 on every frame.
        if (frameDelay != 100) {
            frameDelay = 100;
        }
        MainCanvas.inputEnabled = true;

        g.drawImage(bgImage, 0, 0, 0);
        g.drawImage(cloudImage, 0, 0, 0);
        RenderUtil.drawLines(g, lines, UiMetrics.font, 10, 62, lineHeight, panelHeight, scrollY, 0, 0, 0, 0);
        RenderUtil.drawImageClipped(g, 192, 300, 48, 20, rightWordImage, 0, 20);

        scrollY--;
        // The text has fully scrolled out once scrollY is below minus its total height; for
        // example, 4 lines of 14 px restart when scrollY reaches -57.
        if (scrollY < -lineHeight * lines.length) {
            scrollY = 220;
        }

        tick++;
        // Keeps the frame counter bounded by wrapping it back to 1.
        if (tick > 10000) {
            tick = 1;
        }
    }

    public final void handleKey(int keyCode) {
        // Key code 6 scrolls upward faster with the same wrap test but restarts at 320. Key code 7
        // moves the text back down with no upper limit.
        if (keyCode == 6) {
            scrollY -= 2;
            if (scrollY < -lineHeight * lines.length) {
                scrollY = 320;
            }
        } else if (keyCode == 7) {
            scrollY += 15;
        } else if (keyCode == 12) {
            nextState = 4;
        }
    }

    private void loadImages() {
        try {
            rightWordImage = Image.createImage("/m_RightWord.png");
            cloudImage = Image.createImage("/menu_cloud.png");
            bgImage = Image.createImage("/menu_bg.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void release() {
        bgImage = null;
        System.gc();
    }
}
