/*
 * On the players menu, Select with no player picked opens popup kind 7, and Select closes it back
 * to that menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NoPlayerTest {

   @Test
   public void continueWithNoPlayerPickedOpensItsPopup() {
      Game.start();
      Game.toTitleMenu(0);
      Game.toPlayers(0);
      Game.press(Game.FIRE);
      Game.popup(7);
      Game.press(Game.FIRE);
      assertEquals(GameScreen.STATE_PROFILE_MENU, GameScreen.state);
      assertEquals(7, Engine.screen);
   }
}
