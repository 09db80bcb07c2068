import static org.junit.Assert.*;

import org.junit.Test;

/** Job 1: the splash screen's sound question, answered with the left soft key. */
public class StartTest {

	@Test
	public void leftSoftPlaysTheReelsAndOpensTheMenuWithMusicOn() throws Exception {
		Game.start();
		SplashScreen splash = (SplashScreen) Game.get(Game.canvas, "splashScreen");
		assertEquals(0, splash.mode);
		// a key other than the soft keys leaves the question on screen
		Game.press(Game.RIGHT);
		Game.canvas.keyPressed(Game.LEFT_SOFT);
		Game.until("the reels", () -> splash.mode == 1 && !MainCanvas.inputEnabled);
		assertEquals(18, Game.screen());
		Game.awaitMenu();
		assertTrue(splash.finished);
		assertTrue(MusicPlayer.musicEnabled);
		assertEquals(0, SplashScreen.soundChoice);
	}
}
