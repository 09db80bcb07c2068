/*
 * Plays an animated title intro, then draws the main menu with a wrapping option cursor, plus a
 * separate loading or message screen. The constructor loads every image before it caches the grass
 * height. renderIntro is called once per frame and advances a private frame counter that picks
 * which stage of the scene to draw. Input is held off through MainCanvas.inputEnabled until the
 * intro ends, and skipIntro jumps the counter straight past it. moveCursor changes the highlighted
 * row, finish raises the ready flag, and releaseImages drops most image references.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen2 {

   /**
    * Shared by every instance and public, so other code may read or change it; this class only
    * sets its starting value.
    */
   public static int frameDelay = 100;
   /**
    * Index of the highlighted menu option; starting from 0, moveCursor keeps it within 0 to
    * optionCount - 1.
    */
   public int cursor = 0;
   private Image backgroundImage;
   private Image grassImage;
   private Image treeImage;
   private Image houseImage;
   private Image cloudImage;
   private Image titleWordImage;
   private Image subtitleImage;
   private Image starImage;
   private Image changeImage;
   private Image arrowImage;
   private Image rightWordImage;
   /**
    * Counts renderIntro calls. Values 0 to 20 select intro stages, and 21 or more select the
    * interactive menu.
    */
   private int frame;
   private int optionCount = 7;
   /**
    * Raised to 1 only by finish() and reset to 0 by the constructor.
    */
   public byte ready = 0;
   private int grassHeight = 0;

   public MenuScreen2() {
      this.ready = 0;
      // Images must be loaded first, because the next line reads the grass image's height.
      this.loadImages();
      this.grassHeight = grassImage.getHeight();
   }

   public final void renderIntro(Graphics g) {
      // Input stays disabled until the last branch turns it back on, so key presses during the
      // intro have no effect.
      MainCanvas.inputEnabled = false;
      g.drawImage(this.backgroundImage, 0, 0, 0);
      if(frame <= 5) {
         // Frames 0 to 5 raise the grass from the bottom edge in fifths of its height. With a
         // 100-pixel-high image, frame 2 draws it at 320 - 2 * 20 = 280 and frame 5 at 220.
         g.drawImage(grassImage, 0, 320 - this.frame * (this.grassHeight / 5), 0);
      } else if(frame <= 10) {
         g.drawImage(grassImage, 0, 320 - this.grassHeight, 0);
         g.drawImage(cloudImage, 0, 0, 0);
         // Subtraction binds before the shift, so the house is centred on the 240-pixel width. Its
         // y falls with the frame: frame 6 gives -100 + 1 * 52 = -48, frame 8 gives 50 and frame
         // 10 gives 140.
         g.drawImage(houseImage, 240 - houseImage.getWidth() >> 1, -100 + (frame - 5) * (50 - (frame - 8)), 0);
      } else if(frame <= 13) {
         // Frames 11 to 13 raise the tree 20 pixels per frame, from 200 at frame 11 to its resting
         // 160 at frame 13.
         g.drawImage(treeImage, 0, 160 + (3 - (frame - 10)) * 20, 0);
         g.drawImage(grassImage, 0, 320 - this.grassHeight, 0);
         g.drawImage(cloudImage, 0, 0, 0);
         g.drawImage(houseImage, 240 - houseImage.getWidth() >> 1, 109, 0);
      } else if(frame <= 18) {
         g.drawImage(treeImage, 0, 160, 0);
         g.drawImage(grassImage, 0, 320 - this.grassHeight, 0);
         g.drawImage(cloudImage, 0, 0, 0);
         g.drawImage(houseImage, 240 - houseImage.getWidth() >> 1, 109, 0);
         // Frames 14 to 18 move the subtitle down 35 pixels a frame, from -15 to 125, and frame 19
         // then fixes it at 45.
         g.drawImage(subtitleImage, 0, -50 + (frame - 13) * 35, 0);
      } else if(frame <= 19) {
         g.drawImage(treeImage, 0, 160, 0);
         g.drawImage(grassImage, 0, 320 - this.grassHeight, 0);
         g.drawImage(cloudImage, 0, 0, 0);
         g.drawImage(houseImage, 240 - houseImage.getWidth() >> 1, 109, 0);
         g.drawImage(starImage, 0, 31, 0);
         g.drawImage(subtitleImage, 0, 45, 0);
      } else if(frame <= 20) {
         g.drawImage(treeImage, 0, 160, 0);
         g.drawImage(grassImage, 0, 320 - this.grassHeight, 0);
         g.drawImage(cloudImage, 0, 0, 0);
         g.drawImage(houseImage, 240 - houseImage.getWidth() >> 1, 109, 0);
         g.drawImage(starImage, 0, 31, 0);
         g.drawImage(subtitleImage, 0, 45, 0);
         g.drawImage(titleWordImage, 0, 95, 0);
      } else {
         // From frame 21 on, the full scene stays still and the menu controls are drawn over it.
         MainCanvas.inputEnabled = true;
         g.drawImage(treeImage, 0, 160, 0);
         g.drawImage(grassImage, 0, 320 - this.grassHeight, 0);
         g.drawImage(cloudImage, 0, 0, 0);
         g.drawImage(houseImage, 240 - houseImage.getWidth() >> 1, 109, 0);
         g.drawImage(starImage, 0, 31, 0);
         g.drawImage(subtitleImage, 0, 45, 0);
         g.drawImage(titleWordImage, 0, 95, 0);
         // Each option owns a 30-pixel row of changeImage, picked by cursor times 30; cursor 3
         // reads from y 90.
         RenderUtil.drawImageClipped(g, 65, 255, 108, 30, changeImage, 0, 30 * this.cursor);
         // The arrows are skipped on every fifth frame, which makes them blink.
         if(frame % 5 != 0) {
            RenderUtil.drawImageClipped(g, 40, 262, 24, 17, arrowImage, 0, 0);
            RenderUtil.drawImageClipped(g, 174, 262, 24, 17, arrowImage, 24, 0);
         }

         RenderUtil.drawImageClipped(g, 0, 300, 48, 20, rightWordImage, 0, 0);
      }

      // The counter has no cap, so once the intro is over every call stays in the final branch.
      ++this.frame;
   }

   public final void moveCursor(int direction) {
      // Direction 6 steps back and 7 steps forward, each wrapping: with seven options, cursor 0
      // stepping back becomes 6, and 6 stepping forward becomes 0. Any other value leaves the
      // cursor unchanged.
      if(direction == 6) {
         --this.cursor;
         if(this.cursor != -1) {
            return;
         }

         this.cursor = this.optionCount - 1;
      } else {
         if(direction != 7) {
            return;
         }

         ++this.cursor;
         if(this.cursor != this.optionCount) {
            return;
         }

         this.cursor = 0;
      }

   }

   public final void skipIntro() {
      // 25 lies past the last intro stage, so the next renderIntro draws the finished menu and
      // turns input back on.
      this.frame = 25;
   }

   public final void finish() {
      this.ready = 1;
   }

   /**
    * A failure is printed, and the images after the failing one stay null.
    */
   private void loadImages() {
      try {
         this.backgroundImage = Image.createImage("/menu_bg.png");
         this.grassImage = Image.createImage("/menu_grass.png");
         this.treeImage = Image.createImage("/menu_tree.png");
         this.houseImage = Image.createImage("/menu_house.png");
         this.cloudImage = Image.createImage("/menu_cloud.png");
         this.titleWordImage = Image.createImage("/menu_wordDZZ.png");
         this.subtitleImage = Image.createImage("/menu_wordFC");
         this.starImage = Image.createImage("/menu_star.png");
         this.changeImage = Image.createImage("/menu_Change.png");
         this.arrowImage = Image.createImage("/menu_arraw.png");
         this.rightWordImage = Image.createImage("/m_RightWord.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * backgroundImage and rightWordImage are not cleared here. A garbage collection is requested
    * right after the references are dropped.
    */
   public final void releaseImages() {
      this.grassImage = null;
      this.treeImage = null;
      this.houseImage = null;
      this.cloudImage = null;
      this.titleWordImage = null;
      this.subtitleImage = null;
      this.starImage = null;
      this.changeImage = null;
      this.arrowImage = null;
      System.gc();
   }

   public final void drawLoading(Graphics g, int mode) {
      g.drawImage(this.backgroundImage, 0, 0, 0);
      g.drawImage(this.cloudImage, 0, 0, 0);
      g.setColor(0);
      g.setFont(UiMetrics.font);
      // Mode 0 shows one fixed message and any other mode shows the other; both use black text in
      // the shared UI font.
      if(mode == 0) {
         g.drawString("载入中......", 80, 148, 0);
      } else {
         g.drawString("无游戏记录", 71, 148, 0);
      }

      g.setColor(0);
   }

}
