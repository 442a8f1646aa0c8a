/*
 * Back on the title menu opens popup kind 3. Select on its first answer stays on the menus; Up
 * then Select there ends the game.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

   @Test
   public void noReturnsAndYesEndsTheGame() {
      Game.start();
      Game.toTitleMenu(0);
      Game.press(Game.BACK);
      Game.popup(3);
      Game.press(Game.FIRE);
      // Screen 7 means the menus are drawn again and no popup is left open.
      assertEquals(GameScreen.STATE_TITLE_MENU, GameScreen.state);
      assertEquals(7, Engine.screen);

      Game.press(Game.UP, Game.FIRE);
      Game.popup(3);
      Game.press(Game.UP, Game.FIRE);
      assertEquals(GameScreen.STATE_INTRO_TEXT, GameScreen.state);
      // The emulator no longer holds CGames as its current MIDlet once the game has ended.
      Game.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof CGames));
   }
}
