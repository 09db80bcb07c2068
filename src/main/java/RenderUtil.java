import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers that assume a 240x320 screen. Several methods reset the clip to the full screen
 * when they finish.
 */
public final class RenderUtil {

	static {
		try {
			Image.createImage("/Yes_No.png");
		} catch (IOException e) {
		      System.out.println(e.getMessage() + " 异常");
		}
	}
	/**
	 * 在指定位置绘制数字
	 * 
	 * @param g
	 *            绘图域
	 * @param img
	 *            数字字符图片
	 * @param number
	 *            数字
	 * @param x
	 *            绘制起始X坐标
	 * @param y
	 *            绘制起始Y坐标
	 * @param numberWidth
	 *            单个数字字符宽度
	 * @param numberHeight
	 *            单个数字字符高度
	 * @param align
	 *            数字图片的排列方式。1：图片中依次为1~9、0；其他：图片中依次为0~9
	 * @param modifyDigit
	 *            TRUE表示从个位开始向左绘制，FALSE表示从最高位开始向右绘制
	 */
	public static final void drawNumber(Graphics g, Image img, int number, int x, int y, int numberWidth,
		    int numberHeight, int align, boolean modifyDigit) {
		// 如果数字是0，那就单独处理
		if (number == 0) {
			// Zero needs its own branch because the digit-count loop below would find no digits.
			// Negative numbers draw nothing.
			g.setClip(x, y, numberWidth, numberHeight);
			// The glyph strip is shifted left so the wanted cell lands in the one-glyph clip. With
			// align 1 the strip runs 1..9,0, so 0 sits at cell 9 and digit d at cell d-1.
			if (align == 1) {
		        g.drawImage(img, x - 9*numberWidth, y, Graphics.TOP | Graphics.LEFT);
		    } else {
		        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
		    }
			g.setClip(0, 0, 240, 320);
			return;
		}
		// 得到数字的位数
		int numCount = 0;
		int denominator = 1;
		while (number / denominator > 0) {
			numCount++;
			denominator *= 10;
		}
		// 得到数字每一位上的大小。比如：数字是253，那么numbers[0]就是3，numbers[1]就是5，numbers[2]就是2
		int[] numbers = new int[numCount];
		int pow = 1;
		for (int i = 0; number / pow > 0; i++, pow *= 10) {
			numbers[i] = number / pow % 10;
		}
		// 把图片的每一位数字按顺序拆出来绘制
		if (modifyDigit) {
			// 从个位开始，向左绘制
			for (int i = 0; i < numCount; i++) {
				g.setClip(x, y, numberWidth, numberHeight);
				if (numbers[i] == 0) {
					// 显示0
					if (align == 1) {
		                g.drawImage(img, x - 9*numberWidth, y, Graphics.TOP | Graphics.LEFT);
		            } else {
		                g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
		            }
				} else {
					// 显示1~9
					if (align == 1) {
		                g.drawImage(img, x - (numbers[i] - 1)*numberWidth, y, Graphics.TOP | Graphics.LEFT);
		            } else {
		                g.drawImage(img, x - numbers[i]*numberWidth, y, Graphics.TOP | Graphics.LEFT);
		            }
				}
				// With modifyDigit, x is the units cell and the digits move left from there.
				x -= numberWidth;
			}
		} else {
			for (int i = numCount - 1; i >= 0; i--) {
				g.setClip(x, y, numberWidth, numberHeight);
				if (numbers[i] == 0) {
					// 显示0
					if (align == 1) {
		                g.drawImage(img, x - 9*numberWidth, y, Graphics.TOP | Graphics.LEFT);
		            } else {
		                g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
		            }
				} else {
					// 显示1~9
					if (align == 1) {
		                g.drawImage(img, x - (numbers[i] - 1)*numberWidth, y, Graphics.TOP | Graphics.LEFT);
		            } else {
		                g.drawImage(img, x - numbers[i]*numberWidth, y, Graphics.TOP | Graphics.LEFT);
		            }
				}
				// Otherwise x is the leftmost cell and the digits are drawn from the highest one.
				x += numberWidth;
			}
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * 自动换行字符串
	 * 
	 * @param str
	 *            字符串
	 * @param f
	 *            字符串使用的字体
	 * @param width
	 *            行宽度
	 * @return 换行后的字符串数组
	 */
	public static final String[] wrapText(String str, Font f, int width) {
		if (str == null) {
			return null;
		}
		char theChar;
		// The width is forced to at least one CJK glyph so a line can hold a character. Otherwise
		// an overflow would emit an empty line without consuming input.
		if (width < f.charWidth('杨')) {
			width = f.charWidth('杨');
		}
		int startPos = 0;
		int curWidth = 0;
		Vector textStr = new Vector();
		while (str.length() > startPos) {
			switch (theChar = str.charAt(startPos)) {
				case '\n':
					// The newline itself is dropped, and scanning restarts on the remainder.
					textStr.addElement(str.substring(0, startPos));
					str = str.substring(startPos + 1);
					curWidth = 0;
					startPos = 0;
					break;
				case '\t':
					// 将制表符转化成空格
					StringBuffer buffer = new StringBuffer(str);
					// A tab becomes eight spaces. startPos is not advanced, so the spaces are then
					// measured one by one.
					buffer.deleteCharAt(startPos);
					buffer.insert(startPos, "        ");
					str = buffer.toString();
					break;
				default:
					if (curWidth + f.charWidth(theChar) > width) {
						// A Latin letter that overflows means a word is split, so a hyphen is
						// added. The hyphen is not counted in curWidth.
						if (((theChar >= 'A' && theChar <= 'Z') || (theChar >= 'a' && theChar <= 'z'))) {
							textStr.addElement(str.substring(0, startPos) + '-');
						} else {
							textStr.addElement(str.substring(0, startPos));
						}
						// The overflowing character starts the next line.
						str = str.substring(startPos);
						curWidth = 0;
						startPos = 0;
					} else {
						curWidth += f.charWidth(theChar);
						startPos++;
					}
					break;
			}
		}
		// The remainder is always appended, so the result has at least one element. Input ending
		// in '\n' yields a trailing empty line.
		textStr.addElement(str);
		String[] strRet = new String[textStr.size()];
		textStr.copyInto(strRet);
		return strRet;
	}

	/**
	 * 逐行绘制字符串
	 * 
	 * @param g
	 *            绘图域
	 * @param str
	 *            要绘制的字符串数组
	 * @param f
	 *            字符串使用的字体
	 * @param x
	 *            绘制的X坐标
	 * @param y
	 *            绘制的Y坐标
	 * @param h
	 *            字符串行间距
	 * @param height
	 *            绘制区域的高度
	 * @param offsetY
	 *            整个字符串绘制的偏移高度
	 * @param strcol1
	 *            位于区域中部时字符串颜色
	 * @param strcol2
	 *            离区域上下边缘第二行时字符串颜色
	 * @param strcol3
	 *            最靠近区域上下边缘的行的字符串颜色
	 * @param strcol4
	 *            紧贴区域边缘时字符串颜色
	 */
	public static final void drawLines(Graphics g, String[] str, Font f, int x, int y, int h, int height, int offsetY,
		    int strcol1, int strcol2, int strcol3, int strcol4) {
		g.setFont(f);
		// The clip reaches one line above y and h+10 pixels below the area, because lines are
		// positioned by their top edge.
		g.setClip(x, y - h, 240, height + h + 10);
		for (int i = 0; i < str.length; i++) {
			// Only lines whose top falls in [y, y+height) are drawn. Example with h=10 and
			// height=100, by offset from y: 0 or 90..99 gives strcol4, 1..10 or 80..89 gives
			// strcol3, 11..20 or 70..79 gives strcol2, and 21..69 gives strcol1.
			if (y + i * h + offsetY < y + height && y + i * h + offsetY >= y) {
				if ((y + i * h + offsetY < y + height - h && y + i * h + offsetY > y)) {
					if ((y + i * h + offsetY >= y + height - 2 * h && y + i * h + offsetY < y + height - h)
						    || (y + i * h + offsetY <= y + h && y + i * h + offsetY > y)) {
						// 最靠近区域上下边缘的行
						g.setColor(strcol3);
					} else if ((y + i * h + offsetY >= y + height - 3 * h && y + i * h + offsetY < y + height - 2 * h)
						       || (y + i * h + offsetY <= y + 2 * h && y + i * h + offsetY > y + h)) {
						// 离区域上下边缘第二行
						g.setColor(strcol2);
					} else {
						// 区域中部
						g.setColor(strcol1);
					}
				} else {
					// 紧贴区域边缘
					g.setColor(strcol4);
				}
				g.drawString(str[i], x, y + i * h + offsetY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * 剪切输出图片
	 * 
	 * @param g
	 *            绘图域
	 * @param x
	 *            修剪区域X坐标
	 * @param y
	 *            修剪区域Y坐标
	 * @param w
	 *            修剪区域宽度
	 * @param h
	 *            修剪区域高度
	 * @param img
	 *            图片
	 * @param imgX
	 *            图片的修剪位置X坐标
	 * @param imgY
	 *            图片的修剪位置Y坐标
	 */
	public static final void drawImageClipped(Graphics g, int x, int y, int w, int h, Image img, int imgX, int imgY) {
		g.setClip(x, y, w, h);
		// The image is shifted so its point (imgX, imgY) lands at (x, y). Only the w x h window is
		// visible.
		g.drawImage(img, x - imgX, y - imgY, Graphics.TOP | Graphics.LEFT);
		// 消除剪切
		g.setClip(-60, -30, 300, 350);
	}

	/**
	 * 输出立体字符串
	 * 
	 * @param g
	 *            绘图域
	 * @param startX
	 *            绘制起始的X坐标
	 * @param startY
	 *            绘制初始的Y坐标
	 * @param offsetY
	 *            剪切区域的Y坐标
	 * @param charSize
	 *            字间距
	 * @param lineSize
	 *            行间距
	 * @param width
	 *            绘制总宽
	 * @param height
	 *            绘制总高
	 * @param f
	 *            字体
	 * @param str
	 *            字符串
	 */
	public static final void drawOutlinedText(Graphics g, int startX, int startY, int offsetY, int charSize,
		    int lineSize, int width, int height, Font f, String str) {
		// The clip starts at offsetY, not startY, so text above offsetY is hidden.
		g.setClip(startX, offsetY, width, height);
		int strx = startX, line = 0, length = str.length();
		// Every character is drawn; the lookahead substring(i+1, i+2) is taken only while a next
		// character exists.
		for (int i = 0; i < length; i++) {
			// 先画黑色阴影，再错开一个像素画白色文字
			g.setColor(0);
			g.drawString(str.substring(i, i + 1), strx, startY + line * (lineSize + f.getHeight()), Graphics.TOP | Graphics.LEFT);
			g.setColor(0xffffff);
			// The black copy sits at the pen position, and the white copy one pixel up and left,
			// which gives the raised look.
			g.drawString(str.substring(i, i + 1), strx - 1, startY + line * (lineSize + f.getHeight()) - 1, Graphics.TOP | Graphics.LEFT);
			// 指定下一个字的初始位置
			strx += f.stringWidth(str.substring(i, i + 1)) + charSize;
			// 判断是否需要换行
			if (i + 1 < length && strx + f.stringWidth(str.substring(i + 1, i + 2)) + charSize > startX + width) {
				// Wrap when the next character plus spacing would pass startX+width. Each line is
				// lineSize+font height below the last.
				strx = startX;
				line++;
			}
		}
		// 消除剪切
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * 输出普通字符串
	 * 
	 * @param g
	 *            绘图域
	 * @param startX
	 *            绘制起始的X坐标
	 * @param startY
	 *            绘制初始的Y坐标
	 * @param offsetY
	 *            剪切区域的Y坐标
	 * @param charSize
	 *            字间距
	 * @param lineSize
	 *            行间距
	 * @param width
	 *            绘制总宽
	 * @param height
	 *            绘制总高
	 * @param f
	 *            字体
	 * @param str
	 *            字符串
	 */
	public static final void drawString(Graphics g, int startX, int startY, int offsetY, int charSize,
		    int lineSize, int width, int height, Font f, String str) {
		g.setClip(startX, offsetY, width, height);
		int strx = startX, line = 0, length = str.length();
		// Same layout as drawOutlinedText, with a single black pass.
		for (int i = 0; i < length; i++) {
			// 绘制黑色文字
			g.setColor(0);
			g.drawString(str.substring(i, i + 1), strx, startY + line * (lineSize + f.getHeight()), Graphics.TOP | Graphics.LEFT);
			// 指定下一个字的初始位置
			strx += f.stringWidth(str.substring(i, i + 1)) + charSize;
			// 判断是否需要换行
			if (i + 1 < length && strx + f.stringWidth(str.substring(i + 1, i + 2)) + charSize > startX + width) {
				strx = startX;
				line++;
			}
		}
		// 消除剪切
		g.setClip(0, 0, 240, 320);
	}

}
