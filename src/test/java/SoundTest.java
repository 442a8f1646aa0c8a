/*
 * Checks that the title menu's sound item flips byte 1 of the saved record and its own label.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundTest {

   @Test
   public void theSoundChoiceIsSaved() {
      Game.start();
      Game.toTitleMenu(0);
      // Sound starts on.
      assertEquals(1, Game.record()[1]);
      Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
      assertEquals(0, Game.record()[1]);
      assertEquals("Sound off", ((String[])Game.field("menuItems"))[3]);
      Game.press(Game.FIRE);
      assertEquals(1, Game.record()[1]);
   }
}
