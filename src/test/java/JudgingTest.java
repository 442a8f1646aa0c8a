/*
 * Plays event 2, whose points are 5 and whose score counts in tenths. Ten moves are judged at
 * chosen times, and the test checks each step of the score and the result shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class JudgingTest {

   @Test
   public void movesAreJudgedByTheMarkersDistanceAndSurfingCountsInTenths() {
      Game.start();
      Game.toTitleMenu(0);
      Game.press(Game.FIRE, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE, Game.DOWN, Game.DOWN,
         Game.FIRE);
      Game.popup(5);
      long
         t = Game.frameAt(Game.FIRE, 0);
      // Marker x is 20 + ms / 3 on the way out and back: 120 is the centre.
      int[]
         times = { 300, 327, 330, 387, 390, 900, 273, 270, 0, 600 },
         scores = { 10, 20, 25, 30, 30, 40, 50, 55, 55, 55 };
      // The moves give: 327 ms → x 129, distance 9, great +10; 330 → 10 away, good +5; 387 → 29,
      // good; 390 → 30, fall; 900 folds to 300, great; 273 → 9, great; 270 → 10, good; 0 → x 20,
      // fall; 600 → x 220, fall.
      for(int i = 0; i < 10; i++) {
         t = Game.frameAt(Game.FIRE, t + times[i]);
         assertEquals(scores[i], Engine.score);
      }
      Game.popup(1);
      // 55 tenths shows as "5.5".
      assertTrue(((Vector)Game.field("entries")).contains("Result: 5.5"));
   }
}
