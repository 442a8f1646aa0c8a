/*
 * Picks a subset of events for one player and checks two things: confirming with none picked opens
 * a popup, and only the picked events are then played, in order, before the final standings.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SomeEventsTest {

   @Test
   public void nonePickedOpensItsPopupAndThePickedEventsArePlayed() {
      Game.start();
      Game.toTitleMenu(0);
      Game.toPlayers(1);
      Game.addPlayer("A", 0);
      Game.press(Game.UP, Game.UP, Game.UP, Game.FIRE, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
      assertEquals(GameScreen.STATE_EVENT_MENU, GameScreen.state);
      // Confirming before anything is picked brings up the popup.
      Game.press(Game.UP, Game.FIRE);
      Game.popup(8);
      Game.press(Game.FIRE);

      Game.press(Game.DOWN, Game.DOWN, Game.FIRE, Game.DOWN, Game.DOWN, Game.FIRE, Game.DOWN,
         Game.DOWN, Game.DOWN, Game.FIRE);
      // The picked events are indexes 1 and 3, hence the step of two.
      for(int e = 1; e < 5; e += 2) {
         Game.play(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
         assertEquals(e, GameScreen.eventIndex);
         Game.popup(1);
         Game.press(Game.FIRE);
         Game.roundResults();
         Game.press(Game.FIRE);
      }
      assertEquals(GameScreen.STATE_FINAL_STANDINGS, GameScreen.state);
   }
}
