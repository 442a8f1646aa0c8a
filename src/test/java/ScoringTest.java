/*
 * Plays one event with three profiles and checks that each score is announced against the record,
 * that points are given by place with tied players sharing a place, and that the saved record
 * keeps the best score and its holder.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class ScoringTest {

   /**
    * Plays one player's run between popups: the moves are played, and the results popup's entries
    * must hold the expected line before fire moves on.
    */
   private static void turn(String line, int... moves) {
      Game.popup(4);
      Game.press(Game.FIRE);
      Game.play(moves);
      Game.popup(1);
      assertTrue(((Vector)Game.field("entries")).contains(line));
      Game.press(Game.FIRE);
   }

   @Test
   public void bestsAgainstTheRecordAndPointsByPlaceWithTies() {
      Game.start();
      Game.toTitleMenu(0);
      Game.toPlayers(2);
      Game.addPlayer("A", 0);
      Game.addPlayer("B", 0);
      Game.addPlayer("C", 0);
      Game.press(Game.UP, Game.UP, Game.UP, Game.UP, Game.UP, Game.FIRE, Game.DOWN, Game.FIRE,
         Game.DOWN, Game.FIRE, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
      Game.press(Game.DOWN, Game.DOWN, Game.FIRE);

      // Surfing's record starts at 58: 40 is only a personal best, 100 a new record.
      turn("Personal best!", 300, 300, 300, 300, 0, 0, 0, 0, 0, 0);
      turn("New record!", 300, 300, 300, 300, 300, 300, 300, 300, 300, 300);
      turn("Personal best!", 0, 0, 0, 0, 0, 0, 300, 300, 300, 300);
      Game.waitFor(() -> GameScreen.state == GameScreen.STATE_ROUND_RESULTS);

      // B's 100 beats A and C, who tie on 40, so B takes 5 and both tied players take the 3 for
      // second.
      assertArrayEquals(new short[] { 3, 5, 3, 0, 0, 0 }, (short[])Game.field("profilePoints"));
      byte[]
         record = Game.record();
      // The saved record keeps the holder's name, with the score 8 bytes later; A's own best is
      // stored in its profile.
      assertEquals("B", Game.name(record, 164 + 11 * 2));
      assertEquals(100, Game.score(record, 164 + 11 * 2 + 8));
      assertEquals(40, Game.score(record, 2 + 27 * 2 + 9 + 3 * 2));
   }
}
