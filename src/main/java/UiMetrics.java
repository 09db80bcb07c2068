/*
 * Shared constants computed once at class load: one small system font, its metrics, and two
 * eight-entry byte tables.
 */
import javax.microedition.lcdui.Font;

public final class UiMetrics {

	public static final byte[] initialCardCounts = { 2, 2, 2, 5, 5, 2, 2, 2 };

	public static final byte[] cardPrices = { 30, 50, 50, 30, 50, 100, 100, 50 };

	// 必要的参数设置
	/**
	 * 字体
	 */
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * 单个汉字宽度
	 */
	public static final int cjkCharWidth = font.charWidth('字');

	/**
	 * 字体高度
	 */
	public static final int fontHeight;

	static {
		// Static initialisers run in textual order, so font is already set here.
		fontHeight = font.getHeight();
	}

}
