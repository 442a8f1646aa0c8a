/*
 * Opens the credits from the title menu and checks that their lines hold the version string. It
 * then holds Down to hurry the scroll and leaves with Back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class CreditsTest {

   @Test
   public void theCreditsShowTheVersionAndScrollFasterWithDown() {
      Game.start();
      Game.toTitleMenu(0);
      Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
      assertEquals(GameScreen.STATE_VIEW_CREDITS, GameScreen.state);
      assertTrue(((Vector)Game.field("lines")).contains("Version 1.0.0"));

      // The key is pressed and released directly rather than through Game.press, so it stays held
      // for all three frames the time check relies on.
      CGames.canvas.keyPressed(Game.DOWN);
      Game.frames(3);
      CGames.canvas.keyReleased(Game.DOWN);
      // Down skips the 3000 ms hold and moves on 400 ms a frame.
      assertTrue(Engine.now - GameScreen.stateStart > 3800);
      Game.press(Game.BACK);
      assertEquals(GameScreen.STATE_TITLE_MENU, GameScreen.state);
   }
}
