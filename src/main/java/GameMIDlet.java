/*
 * Keeps the single running MIDlet in a static field so screen code can call the static exit and
 * openUrl. startApp shows the canvas that MainCanvas.getInstance returns. The constructor must run
 * before either static method is used.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet 程序类
 */
public class GameMIDlet extends MIDlet {

	private Display display;
	/**
	 * Set by the constructor and set back to null by exit.
	 */
	private static GameMIDlet instance;

	public GameMIDlet() {
		instance = this;
		display = Display.getDisplay(this);
	}

	/**
	 * 退出程序
	 */
	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		System.gc();
	}

	/**
	 * 启动游戏
	 */
	public final void startApp() throws MIDletStateChangeException {
		display.setCurrent(MainCanvas.getInstance(this));
	}

	public final void pauseApp() {
	}

	/**
	 * 退出游戏
	 */
	public static void exit() {
		try {
			// destroyApp runs first because notifyDestroyed ends the MIDlet without the platform
			// calling destroyApp itself.
			instance.destroyApp(false);
			instance.notifyDestroyed();
			instance = null;
		} catch (MIDletStateChangeException ex) {
		}
	}

	/**
	 * 打开网站
	 * 
	 * @param url
	 *            网址
	 */
	public static boolean openUrl(String url) {
		try {
			// Any exception from platformRequest, such as an unsupported URL, becomes false.
			if (instance.platformRequest(url)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
	}
}
