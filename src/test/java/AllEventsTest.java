/*
 * Plays all six events in a row with one new player. In each turn every move is centred, and the
 * test checks both the turn's total and the copy saved in that player's slot of the record. After
 * the sixth event the game reaches the final standings.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AllEventsTest {

   @Test
   public void theSixEventsInARowEndInTheFinalStandings() {
      Game.start();
      Game.toTitleMenu(0);
      Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE, Game.UP, Game.UP, Game.UP);
      Game.toPlayers(0);
      Game.addPlayer("A", 0);
      Game.press(Game.UP, Game.UP, Game.UP, Game.FIRE, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
      int[]
         points = { 1200, 1500, 5, 100, 800, 60 };
      for(int e = 0; e < 6; e++) {
         assertEquals(e, GameScreen.eventIndex);
         // Each move is judged 300 ms into its sweep, so the marker is at 20 + 300 / 3 = 120,
         // distance 0. That is a great move worth twice the event's points, so ten of them give 20
         // times: 24000 in event 0.
         assertEquals(20 * points[e], Game.play(300, 300, 300, 300, 300, 300, 300, 300, 300, 300));
         Game.popup(1);
         Game.press(Game.FIRE);
         Game.roundResults();
         // The first player's slot starts at byte 2 with an 8-byte name and a skill byte, so event
         // e's three-byte score sits at 2 + 9 + 3 * e.
         assertEquals(20 * points[e], Game.score(Game.record(), 2 + 9 + 3 * e));
         Game.press(Game.FIRE);
      }
      assertEquals(GameScreen.STATE_FINAL_STANDINGS, GameScreen.state);
   }
}
