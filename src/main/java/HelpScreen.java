import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen {

	// 实例变量的设置
	public static int frameDelay = 100;
	/**
	 * 帮助文字
	 */
	private String[] helpLines;
	/**
	 * Y坐标初始值
	 */
	private int scrollY = 160;
	/**
	 * 行间距
	 */
	private int lineSpacing;
	/**
	 * 玩法介绍框的高度
	 */
	private int textHeight = 280;
	/**
	 * 背景图片
	 */
	private Image bgImage;
	/**
	 * 背景云图片
	 */
	private Image cloudImage;
	/**
	 * 右下角的文字图片
	 */
	private Image rightWordImage;

	// 构造函数
	public HelpScreen() {
		// Line pitch is font height plus a 2-pixel gap.
		lineSpacing = UiMetrics.fontHeight + 2;
		loadAssets();
	}

	// 绘制方法
	/**
	 * 帮助界面体现
	 * 
	 * @param g
	 *            绘图域
	 */
	public final void render(Graphics g) {
		g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// 绘制云彩
		g.drawImage(cloudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// 绘制玩法介绍的文字部分
		RenderUtil.drawLines(g, helpLines, UiMetrics.font, 10, 50, lineSpacing, textHeight, scrollY, 0, 0, 0, 0);
		// 绘制右下角文字
		g.setFont(UiMetrics.font);
		// Shows the 48x20 window starting 20 pixels down in rightWordImage, placed flush in the
		// bottom-right corner (192+48=240, 300+20=320).
		RenderUtil.drawImageClipped(g, 192, 300, 48, 20, rightWordImage, 0, 20);

		// Auto-scrolls one pixel per frame. Once the text has passed, it restarts from 220.
		scrollY--;
		if (scrollY < -UiMetrics.fontHeight * (helpLines.length - 2)) {
			scrollY = 220;
		}
	}

	/**
	 * 按键方法
	 * 
	 * @param keys
	 *            按键编号
	 */
	public final void onKey(int keys) {
		switch (keys) {
			case 6:// 文字上移
				// Key 6 moves text up. Past the full text height, it restarts from below the
				// screen.
				scrollY -= 2;
				if (scrollY < -lineSpacing * helpLines.length) {
					scrollY = 320;
				}
				break;
			case 7:// 文字下移
				scrollY += 15;
				break;
		}
	}

	// 图片和帮助文字加载方法
	/**
	 * 加载图片
	 */
	private void loadAssets() {
		try {
			rightWordImage = Image.createImage("/m_RightWord.png"); // 右下角的文字
			cloudImage = Image.createImage("/menu_cloud.png"); // 背景云
			bgImage = Image.createImage("/menu_bg.png"); // 背景
		} catch (Exception ex) {
		      System.out.println(ex.getMessage() + " 异常");
		}

		// 加载帮助文字
		helpLines = RenderUtil.wrapText("操作说明：" + "上下左右/2846按键：在各种菜单界面根据提示选择功能；\t\n"
				+ "左软键/右软键：根据显示的提示框拥有不同功能；\t\t\n" + "中心/5按键：确定以及游戏中扔骰子。", UiMetrics.font, 220);
	}

	// 释放方法
	public final void release() {
		// rightWordImage and helpLines are kept, so render still needs both.
		cloudImage = null;
		bgImage = null;
	}
}
