/*
 * Plays the startup sequence, one frame per draw call. Mode 0 shows the centred logo, and from
 * frame 10 it shows the sound prompt and enables input. Any other mode plays a three-reel slot
 * animation and sets finished from frame 30. loadFrames must run before mode leaves 0, because the
 * reels need frames and bgImage, and loadFrames also drops the logo images. Both paths force
 * frameDelay to 100 and write MainCanvas.inputEnabled.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {

	// 静态变量和实例变量的设置
	public static int frameDelay = 100;

	public static byte soundChoice = 0;

	/**
	 * 0 selects the logo, and any other value selects the reels.
	 */
	public byte mode;

	private Image logoImage;
	private Image askImage;
	private Image bgImage;

	/**
	 * 幻灯片序列图片
	 */
	private Image[] frames = new Image[8];

	/**
	 * 帧计数器
	 */
	private int frameCounter;

	/**
	 * Set by drawReels once frameCounter reaches 30 and never cleared here.
	 */
	public boolean finished = false;

	// 三个图片的绘制坐标
	private int leftX = 24;
	/**
	 * The three reel x positions are 71 apart (24, 95, 166), matching 24+i*71 in drawReels.
	 */
	private int centerX = 95;
	private int rightX = 166;
	private int reelY = 130;

	// 构造函数
	public SplashScreen() {
		mode = 0;
		frameCounter = 0;
		loadLogoImages();
	}

	// 绘制方法
	/**
	 * 主绘制方法
	 * 
	 * @param g
	 *            绘图域
	 */
	public final void draw(Graphics g) {
		if (mode == 0) {
			drawLogo(g);
		} else {
			drawReels(g);
		}
	}

	/**
	 * 绘制幻灯片
	 * 
	 * @param g
	 *            绘图域
	 */
	private void drawReels(Graphics g) {
		// Input stays disabled for the whole reel animation.
		MainCanvas.inputEnabled = false;
		if (SplashScreen.frameDelay != 100) {
			SplashScreen.frameDelay = 100;
		}
		g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT); // 从(0,0)点绘制背景
		// Timeline: frames 0–9 are still. From 10–14 all reels alternate frames[6] and [7]. The
		// left reel stops on frames[4] at 15, the centre on frames[2] at 20, and the right on
		// frames[3] at 25. From 30 on, the final picture holds.
		if (frameCounter < 10) {
			// 如果计数器小于10，表示还没启动幻灯片程序
			g.drawImage(frames[2], leftX, reelY, Graphics.TOP | Graphics.LEFT);
			g.drawImage(frames[0], centerX, reelY, Graphics.TOP | Graphics.LEFT);
			g.drawImage(frames[1], rightX, reelY, Graphics.TOP | Graphics.LEFT);
		} else if (frameCounter < 15) {
			if (frameCounter == 10) {
				// Only at frame 10, frames[5] is painted at all three positions before the
				// alternating images are drawn over it.
				for (int i = 0; i < 3; i++) {
					g.drawImage(frames[5], 24 + i * 71, reelY, Graphics.TOP | Graphics.LEFT);
				}
			}
			// Neighbouring reels use opposite parities. At frame 11, left shows frames[7], centre
			// frames[6] and right frames[7], since (n+2)%2 equals n%2.
			g.drawImage(frames[6 + frameCounter % 2], leftX, reelY, Graphics.TOP | Graphics.LEFT);
			g.drawImage(frames[6 + (frameCounter + 1) % 2], centerX, reelY, Graphics.TOP | Graphics.LEFT);
			g.drawImage(frames[6 + (frameCounter + 2) % 2], rightX, reelY, Graphics.TOP | Graphics.LEFT);
		} else if (frameCounter < 20) {
			g.drawImage(frames[4], leftX, reelY, Graphics.TOP | Graphics.LEFT);
			g.drawImage(frames[6 + (frameCounter + 1) % 2], centerX, reelY, Graphics.TOP | Graphics.LEFT);
			g.drawImage(frames[6 + (frameCounter + 2) % 2], rightX, reelY, Graphics.TOP | Graphics.LEFT);
		} else if (frameCounter < 25) {
			g.drawImage(frames[4], leftX, reelY, Graphics.TOP | Graphics.LEFT);
			g.drawImage(frames[2], centerX, reelY, Graphics.TOP | Graphics.LEFT);
			g.drawImage(frames[6 + (frameCounter + 2) % 2], rightX, reelY, Graphics.TOP | Graphics.LEFT);
		} else if (frameCounter < 30) {
			g.drawImage(frames[4], leftX, reelY, Graphics.TOP | Graphics.LEFT);
			g.drawImage(frames[2], centerX, reelY, Graphics.TOP | Graphics.LEFT);
			g.drawImage(frames[3], rightX, reelY, Graphics.TOP | Graphics.LEFT);
		} else {
			// 此处表示幻灯片播放结束
			g.drawImage(frames[4], leftX, reelY, Graphics.TOP | Graphics.LEFT);
			g.drawImage(frames[2], centerX, reelY, Graphics.TOP | Graphics.LEFT);
			g.drawImage(frames[3], rightX, reelY, Graphics.TOP | Graphics.LEFT);
			finished = true;
		}
		// The counter keeps rising after finished, so the last branch repeats on later calls.
		frameCounter++;

	}

	/**
	 * 绘制游戏频道的LOGO
	 * 
	 * @param g
	 *            绘图域
	 */
	private void drawLogo(Graphics g) {
		if (SplashScreen.frameDelay != 100) {
			SplashScreen.frameDelay = 100;
		}
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		int logoWidth = logoImage.getWidth(), logoHeight = logoImage.getHeight();
		MainCanvas.inputEnabled = false;
		// 居中绘制LOGO
		g.drawImage(logoImage, (240 - logoWidth) >> 1, (320 - logoHeight) >> 1, Graphics.TOP | Graphics.LEFT);
		// 10帧之后显示提示图片
		if (frameCounter >= 10) {
			// 允许按键
			MainCanvas.inputEnabled = true;
			// 在屏幕底部居中绘制提示图片
			g.drawImage(askImage, (240 - askImage.getWidth()) >> 1, 320 - askImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			// Once past 10000 the counter drops back to 100. It stays at or above 10, so the
			// prompt and input remain on without the int overflowing.
			if (frameCounter > 10000) {
				frameCounter = 100;
			}
		}
		frameCounter++;
	}

	// 加载图片方法（实例方法）
	/**
	 * 加载游戏LOGO和提示图片
	 */
	private void loadLogoImages() {
		try {
			logoImage = Image.createImage("/gamelogo.png"); // 游戏的LOGO
			askImage = Image.createImage("/soundask.png"); // 提示图片
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Resets the counter so the reels start from frame 0. The logo images are released here, so
	 * drawLogo cannot run afterwards.
	 */
	public final void loadFrames() {
		frameCounter = 0;
		logoImage = null;
		askImage = null;
		try {
			for (int i = 0; i < frames.length; i++) {
				// Loads /logo0.png to /logo7.png. An IOException ends the loop and leaves the
				// later slots and bgImage null.
				frames[i] = Image.createImage("/logo" + i + ".png");
			}
			bgImage = Image.createImage("/bg.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	// 释放图片方法（实例方法）
	public final void releaseFrames() {
		for (int i = 0; i < frames.length; i++) {
			frames[i] = null;
		}
		bgImage = null;
		// Runs after the frame references are nulled so those images can be collected.
		System.gc();
	}
}
