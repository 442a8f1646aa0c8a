/*
 * Plays event 1 outside a saved game, replays it with try again, then leaves for the play menu.
 * The record must be unchanged byte for byte.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PracticeTest {

   @Test
   public void tryAgainReplaysAndNothingIsSaved() {
      Game.start();
      Game.toTitleMenu(0);
      byte[]
         saved = Game.record();
      Game.press(Game.FIRE, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
      assertEquals(GameScreen.STATE_EVENT_MENU, GameScreen.state);
      Game.press(Game.DOWN, Game.FIRE);
      // Ten centred moves are ten great moves of 2 × 1500 in event 1, giving 30000.
      assertEquals(30000, Game.play(300, 300, 300, 300, 300, 300, 300, 300, 300, 300));
      Game.popup(1);
      Game.press(Game.FIRE);
      // Popup kind 0 follows the result; its first entry replays the event, and Down then Select
      // leaves.
      Game.popup(0);
      Game.press(Game.FIRE);
      Game.play(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
      assertEquals(0, Engine.score);
      Game.popup(1);
      Game.press(Game.FIRE);
      Game.popup(0);
      Game.press(Game.DOWN, Game.FIRE);
      assertEquals(GameScreen.STATE_PLAY_MENU, GameScreen.state);
      assertArrayEquals(saved, Game.record());
   }
}
