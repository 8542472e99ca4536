/*
 * Loads every UI string from the /text.txt resource. init copies the file's bytes into a buffer,
 * then load splits the buffer into CR LF lines that are assigned in a fixed order to the static
 * fields, and dekode turns Czech windows-1250 bytes into Unicode. The line order in the file must
 * match the order of the load calls, which differs from the order of the field declarations, since
 * SOUND comes before HELP. After parsing, init drops the buffer.
 */
package Calvetor;

import java.io.DataInputStream;

class Text {
	
	static final String PROGRAMER = "~Petr <Sparrow> Kral~sparrow.example~";
	static final String GRAPHIC = "~Nikdo";
	
	/**
	 * Holds one file byte per entry; pozice is the parse position and max the number of bytes
	 * loaded.
	 */
	private static short[] data = new short[10000];
	private static int pozice;
	private static int max;
	static String JOIN;
	static String HOST;
	static String SETTINGS;
	static String HELP;
	static String SOUND;
	static String ABOUT;
	static String QUIT;
	static String BACK;
	static String ERROR;
	static String HELP_TEXT;
	static String PROGRAMING;
	static String GRAPHICS;
	static String OK;
	static String CANCEL;
	static String SEARCHING_FOR_DEVICES;
	static String CONNECTING_TO_DEVICE;
	static String STARTING_SERVER;
	static String JOINED_ROOM;
	static String LEAVED_ROOM;
	static String YOU_ENTERED;
	static String NO_DEVICE_FOUND;
	static String NICKNAME;
	static String WAIT;
	static String CON_LOST;
	static String SEZNAM_LIDI_V_MISTNOSTI;
	static String CHATOVACI_OKNO;
	static String SMAZAT_OKNO;
	
	static String[] MAIN_MENU; 
	static String[] INGAME_MENU;
	


	/**nacte texty ze souboru /text.txt*/
	public static void init(Class main) {
		
		try {
			//nahrání dat ze souboru
			DataInputStream in = new DataInputStream(main.getResourceAsStream("/text.txt"));
			int i = 0;
			max = 0;
			pozice = 0;
			// read yields the next byte as 0-255, or -1 at the end; if the resource is missing,
			// the exception is caught with max still 0, so every load returns an empty string.
			while ((i = in.read()) != -1) {
				data[max] = (short) i;
				max++;
			}
			in.close();
		} catch (Exception e) {
		}

		//zpracovani
		JOIN = load();
		HOST = load();
		SETTINGS = load();
		SOUND = load();
		HELP = load();
		ABOUT = load();
		QUIT = load();
		BACK = load();
		ERROR = load();
		HELP_TEXT = load();
		PROGRAMING = load();
		GRAPHICS = load();
		OK = load();
		CANCEL = load();
		SEARCHING_FOR_DEVICES = load();
		CONNECTING_TO_DEVICE = load();
		STARTING_SERVER = load();
		JOINED_ROOM = load();
		LEAVED_ROOM = load();
		YOU_ENTERED = load();
		NO_DEVICE_FOUND = load();
		NICKNAME = load();
		WAIT = load();		
		CON_LOST = load();
		SEZNAM_LIDI_V_MISTNOSTI = load();
		CHATOVACI_OKNO = load();
		SMAZAT_OKNO = load();
		
		
		MAIN_MENU = new String[]{JOIN, HOST, SETTINGS, HELP, ABOUT, QUIT};
		
		// Releases the buffer once every line has been taken.
		data = null;
		System.gc();
	}

	/**precte jeden radek ukonceny CR LF*/
	static String load() {
		StringBuffer buffer = new StringBuffer("");
		// data[pozice+1] is read only below max, so a last line without CR LF is read whole.
		while (pozice < max && ((data[pozice] != 13) | (pozice+1 < max && data[pozice+1] != 10))) {
			buffer.append(dekode(data[pozice]));
			pozice++;
		}
		// Skips the CR LF pair. For example, bytes A B 13 10 C give "AB" and then "C", leaving
		// pozice past max so later calls return "". A lone CR not followed by LF stays in the
		// text.
		pozice+=2;
		return buffer.toString();
	}

	/**prevod znaku z kodovani windows-1250*/
	public static char dekode(int i) {
		// Six byte values become Czech letters, for example 232 becomes U+010D; any other value
		// keeps its number, so 65 stays 'A'.
		switch (i) {
		case 154:
			return '\u0161';
		case 158:
			return '\u017e';
		case 232:
			return '\u010d';
		case 236:
			return '\u011b';
		case 248:
			return '\u0159';
		case 249:
			return '\u016f';
		default:
			break;
		}
		return (char) i;
	}
}
