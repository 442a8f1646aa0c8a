/*
 * Fills a shared static table of 144 strings from a bundled resource file picked by language
 * index, with any index outside 1 to 7 falling back to English; it also holds language names and
 * soft-key labels for five languages.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class Language {

	public static String[] strings = new String[144];

	public static String[] languageNames = { "English ", "Français", "Deutsch", "Italiano", "Español" };
	public static String[] selectLabels = { "Select", "Sélect.", "Auswa.", "Selez.", "Selec." };
	public static String[] exitLabels = { "Exit", "Quitt.", "Verl.", "Uscire", "Salir" };

	public final void loadLanguage(int languageIndex) {
	String filename;
		switch (languageIndex) {
		case 1:
			filename = "/French_utf.txt";
			break;
		case 2:
			filename = "/German_utf.txt";
			break;
		case 3:
			filename = "/Italian_utf.txt";
			break;
		case 4:
			filename = "/Spanish_utf.txt";
			break;
		case 5:
			filename = "/Portuguese_utf.txt";
			break;
		case 6:
			filename = "/Czech_utf.txt";
			break;
		case 7:
			filename = "/US_utf.txt";
			break;
		default:
			filename = "/English_utf.txt";
			break;
		}
		try {

			InputStream ins = getClass().getResourceAsStream(filename);
			DataInputStream dis = new DataInputStream(ins);

			// Each readUTF takes a two-byte length, then that many modified UTF-8 bytes. A short
			// or missing file throws into the catch, so slots not yet read keep their earlier
			// values.
			for (int i = 0; i < 144; i++) {
				strings[i] = dis.readUTF();
			}
			System.gc();
			ins.close();
			System.gc();
		} catch (Exception e) {
			System.out.println("Error loading language: " + e.toString());
		}
	}
	
}
