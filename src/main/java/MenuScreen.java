/*
 * Runs a two-step quit dialog. Stage 1 asks whether to exit, and stage 2 shows a more-games page.
 * onKey moves between the stages on keys 10 and 11, and render draws the current stage. Setting
 * exitFlag to 1 tells the caller to leave the dialog. release nulls the image and all strings, so
 * render must not run after it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

	// 静态变量和实例变量的设置
	public static int returnState = 0;
	/**
	 * 界面状态编号 0为程序初始化显示 1为是否退出 2 为更多精彩游戏
	 */
	public static byte stage = 0;
	/**
	 * 返回标志。0为继续显示 1为返回
	 */
	public byte exitFlag = 0;

	/**
	 * 是否退出的显示字符
	 */
	private String exitPrompt = "是否退出?";
	/**
	 * 确认字符
	 */
	private String confirmText = "确定";
	/**
	 * 返回字符
	 */
	private String backText = "返回";
	/**
	 * 退出字符
	 */
	private String exitText = "退出";
	private String moreGamesText = "更多精彩游戏";
	private String channelText = "尽在游戏频道";
	private String siteUrl = "wap.gameportal.example";

	// 实例变量的设置
	/**
	 * 背景图片
	 */
	private Image bgImage;

	// 构造函数
	public MenuScreen() {
		exitFlag = 0;
		// stage is static and could still hold 2 from an earlier dialog, so each new instance
		// restarts at 1.
		stage = 1;
		loadImage();
	}

	// 按键方法
	public final void onKey(int keys) {
		switch (keys) {
			case 10: // 确认
				if (stage == 1) {
					// 转向更多游戏界面
					stage = 2;
				} else if (stage == 2) {
					// 跳转到更多游戏，然后退出
					GameMIDlet.openUrl("http://games.portal.example/more");
					GameMIDlet.exit();
				}
				break;
			case 11: // 返回或退出
				// In stage 1 this key only raises the return flag, while in stage 2 it ends the
				// program.
				if (stage == 1) {
					// 返回
					exitFlag = 1;
				} else if (stage == 2) {
					// 退出游戏
					GameMIDlet.exit();
				}
				break;
		}
	}

	// 绘制方法
	/**
	 * 主绘制方法
	 * 
	 * @param g
	 *            绘图域
	 */
	public final void render(Graphics g) {
		g.setFont(UiMetrics.font);
		switch (stage) {
			case 1:
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.setColor(0xffffff);
				// Centres the prompt using four CJK widths, and >>1 halves the spare space. For
				// example, with cjkCharWidth 12 and fontHeight 14, x=(240-48)>>1=96 and
				// y=(320-14)>>1=153.
				g.drawString(exitPrompt, (240 - UiMetrics.cjkCharWidth * 4) >> 1, (320 - UiMetrics.fontHeight) >> 1, Graphics.TOP | Graphics.LEFT);
				g.drawString(confirmText, 0, 320 - UiMetrics.fontHeight, Graphics.TOP | Graphics.LEFT);
				// Places the two-character label so that it ends flush with the right edge at
				// x=240, on the bottom text row.
				g.drawString(backText, 240 - UiMetrics.cjkCharWidth * 2, 320 - UiMetrics.fontHeight, Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.setColor(0xffffff);
				g.drawString(moreGamesText, (240 - UiMetrics.cjkCharWidth * 6) >> 1, (320 - UiMetrics.fontHeight) >> 1, Graphics.TOP | Graphics.LEFT);
				// The second line sits one font height plus 2 pixels below the centred first line.
				g.drawString(channelText, (240 - UiMetrics.cjkCharWidth * 6) >> 1, ((320 - UiMetrics.fontHeight) >> 1) + UiMetrics.fontHeight + 2, Graphics.TOP | Graphics.LEFT);
				// The address is centred on seven CJK widths and shifted 3 pixels right, two font
				// heights plus 2 below the first line.
				g.drawString(siteUrl, ((240 - UiMetrics.cjkCharWidth * 7) >> 1) + 3, ((320 - UiMetrics.fontHeight) >> 1) + (UiMetrics.fontHeight << 1) + 2, Graphics.TOP | Graphics.LEFT);
				g.drawString(confirmText, 0, 320 - UiMetrics.fontHeight, Graphics.TOP | Graphics.LEFT);
				g.drawString(exitText, 240 - UiMetrics.cjkCharWidth * 2, 320 - UiMetrics.fontHeight, Graphics.TOP | Graphics.LEFT);
				break;
		}
	}

	// 加载图片方法
	private void loadImage() {
		try {
			bgImage = Image.createImage("/last.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public final void release() {
		bgImage = null;
		exitPrompt = null;
		exitText = null;
		confirmText = null;
		backText = null;
		moreGamesText = null;
		channelText = null;
		siteUrl = null;
		// Runs only after every reference is dropped, so the image can be collected.
		System.gc();
	}
}
