/*
 * Pauses a move and continues it later, checking that the marker goes on from where it stopped. It
 * then opens the instructions from the pause popup, and tries the quit question twice: first
 * answering to stay, then to leave.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {

   @Test
   public void continueKeepsTheMarkerInstructionsPageAndQuitAsks() {
      Game.start();
      Game.toTitleMenu(0);
      Game.press(Game.FIRE, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE, Game.FIRE);
      Game.popup(5);
      long
         start = Game.frameAt(Game.FIRE, 0);
      // Paused 100 ms into the move and continued 5 s later: 200 ms on, the marker is centred.
      Game.frameAt(Game.BACK, start + 100);
      Game.popup(2);
      long
         resumed = Game.frameAt(Game.FIRE, start + 5100);
      assertEquals(0, Engine.screen);
      Game.frameAt(Game.FIRE, resumed + 200);
      // 200 ms after resuming, the clock reads 300, so the marker is at 120: a great move, 2 ×
      // 1200.
      assertEquals(2400, Engine.score);

      Game.press(Game.BACK);
      Game.popup(2);
      Game.press(Game.DOWN, Game.FIRE);
      // The pause popup's second entry opens the instructions as popup kind 10, and Right scrolls
      // them by 8.
      Game.popup(10);
      Game.press(Game.RIGHT);
      assertEquals(8, Game.field("scrollOffset"));
      Game.press(Game.FIRE);
      assertEquals(0, Engine.screen);

      Game.press(Game.BACK);
      Game.popup(2);
      // The third entry asks the quit question as popup kind 3; Select on its first answer stays
      // in the event.
      Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
      Game.popup(3);
      Game.press(Game.FIRE);
      assertEquals(0, Engine.screen);
      Game.press(Game.BACK);
      Game.popup(2);
      // Up from the first entry reaches the same third entry, and Up then Select takes the other
      // answer, back to the title menu.
      Game.press(Game.UP, Game.FIRE);
      Game.popup(3);
      Game.press(Game.UP, Game.FIRE);
      assertEquals(GameScreen.STATE_TITLE_MENU, GameScreen.state);
      assertEquals(7, Engine.screen);
   }
}
