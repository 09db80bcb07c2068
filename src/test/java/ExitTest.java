/*
 * Drives the exit path from the main menu with music off: choice 6 opens the exit question (screen
 * 23), the first left soft key moves MenuScreen to stage 2, and the second clears the MIDlet's
 * instance and hands the more-games address to the platform.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** Job 15: the exit question, then the more-games page, which opens the portal and exits. */
public class ExitTest {

	@Test
	public void moreGamesPageOpensThePortalAndExits() throws Exception {
		StringBuffer platform = new StringBuffer();
		// Every platform message's text is kept, so the last wait can search it.
		Message.addListener((level, title, text, error) -> platform.append(text));
		Game.startToMenu(Game.RIGHT_SOFT);
		Game.choose(6);
		Game.until("the exit question", () -> Game.screen() == 23);
		Game.press(Game.LEFT_SOFT);
		assertEquals(2, MenuScreen.stage);
		Game.press(Game.LEFT_SOFT);
		Game.until("the exit", () -> Game.get(GameMIDlet.class, "instance") == null);
		Game.until("the portal", () -> platform.indexOf("http://games.portal.example/more") >= 0);
	}
}
