/*
 * Types a name one letter at a time and sets a skill, then checks both in the record. Typing the
 * same name again is refused by a popup, and Back then saves nothing.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewPlayerTest {

   @Test
   public void aNameIsTypedWithItsSkillAndATakenNameIsRefused() {
      Game.start();
      Game.toTitleMenu(0);
      Game.toPlayers(0);
      Game.press(Game.UP, Game.FIRE);
      assertEquals(GameScreen.STATE_NAME_ENTRY, GameScreen.state);
      // B, then C in the next place; a third letter goes with clear and with Left.
      Game.press(Game.UP, Game.RIGHT, Game.UP, Game.RIGHT, Game.CLEAR, Game.RIGHT, Game.LEFT);
      // After the name, Right, Right, Left moves one net step of skill, which is saved as 5 in the
      // byte after the 8-byte name.
      Game.press(Game.FIRE, Game.RIGHT, Game.RIGHT, Game.LEFT, Game.FIRE);
      assertEquals(GameScreen.STATE_PROFILE_MENU, GameScreen.state);
      byte[]
         record = Game.record();
      assertEquals("BC", Game.name(record, 2));
      assertEquals(5, record[2 + 8]);

      // The second player types "BC" again, which is already taken.
      Game.press(Game.UP, Game.UP, Game.FIRE, Game.UP, Game.RIGHT, Game.UP, Game.FIRE);
      Game.popup(9);
      Game.press(Game.FIRE);
      assertEquals(GameScreen.STATE_NAME_ENTRY, GameScreen.state);
      Game.press(Game.BACK);
      assertEquals(GameScreen.STATE_PROFILE_MENU, GameScreen.state);
      // The second slot starts 27 bytes on (8 name, 1 skill, 6 × 3 score bytes); its first byte
      // staying 0 shows nothing was saved.
      assertEquals(0, Game.record()[2 + 27]);
   }
}
