/*
 * Wraps one MMAPI Player for a MIDI resource. load creates and prefetches "/name.mid" with a loop
 * count, start plays it, and stop closes it. A closed player cannot restart, so load must run
 * again. Errors are printed and swallowed.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {

	// 静态变量和实例变量的设置
	/**
	 * 实体播放者
	 */
	private Player player;
	/**
	 * 音乐播放标记
	 */
	public static boolean musicEnabled = false;

	// 载入音频方法
	public final void load(String name, int loopCount) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream("/" + name + ".mid"), "audio/midi");
			player.prefetch();
			// In MMAPI, a loop count of -1 repeats indefinitely.
			player.setLoopCount(loopCount);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 启动方法
	public final void start() {
		try {
			// Requires load() to have run first.
			player.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 停止播放方法
	public final void stop() {
		try {
			// Waits 100 ms before close.
			Thread.sleep(100);
			player.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
