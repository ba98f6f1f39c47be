/*
 * Holds every user-facing game string in static fields and fills them for English or German on
 * demand. The language switches setGerman, setDefault and switchLanguage set the static lang, call
 * the private initialize on the lazily created singleton, and then store the choice under
 * "language" in the libGDX "state" preferences. initialize rebuilds every array and reassigns
 * every string for the chosen language, then applies desktop and demo variants, so is_desktop and
 * is_demo must already be set when it runs. Until one of the switches has run, every array field
 * is null.
 */
package com.syvevia.robominer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The instance carries no fields of its own; initialize is an instance method but writes only
 * static fields, so the instance matters only as the receiver for that call.
 */
public class Texts {
	/**
	 * Stays null until the first getInstance call, then holds the same object for the rest of the
	 * run.
	 */
	private static Texts instance = null ;
	
	/**
	 * The value in lang picks the branch in initialize, and each code also indexes
	 * language_labels: 0 gives "English", 1 gives "Deutsch".
	 */
	static final int LANG_EN = 0;
	static final int LANG_DE = 1;
	/**
	 * Kept in the same order as the LANG_ codes, so language_labels[lang] is the display name of
	 * the current language.
	 */
	static final String[] language_labels = {"English", "Deutsch"};
	/**
	 * Writing this field alone changes nothing on screen; the strings only follow it once
	 * initialize runs again through setGerman or setDefault.
	 */
	public static int lang = LANG_EN;
	/**
	 * Read inside initialize to swap in mouse and keyboard wording; set it before the first
	 * language switch, since a later change only takes effect on the next switch.
	 */
	public static boolean is_desktop = false;

	// release notes
	static String[] RELEASE_INFO;

	// text for each menu page
	static String[][] menu_page_texts;
	
	// shop labels and item (bombs, scanner) names
	static String[] shop_label;
	/**
	 * Three entries in the same order as the last three shop_label entries and as item_desc, so
	 * item index i names the same thing as shop index i + 5; for example item 2, the scanner, is
	 * shop entry 7.
	 */
	static String[] item_name;
	
	// names of all ores, index 0 is empty
	static String[] ore_names;

	// self advertisement on Main Menu
	static String[] self_ads;
	/**
	 * Its length differs by language, seven lines in German and six in English, so an index that
	 * is valid in one language can be out of range in the other.
	 */
	static String[] self_ads2;

	// Hint Texts for Items
	static String[] item_desc;

	// Description Texts for Shop Items
	static String[] shop_desc;

	// Messages during Tutorial
	static String[] tutorial_msg;

	// Static Message StringAssignments
	static String ROBO_EXIT_MESSAGE = "";
	/**
	 * Every string from here on starts empty and is reassigned in both branches of initialize, so
	 * reading one before any language is loaded yields an empty string.
	 */
	static String ROBO_GAME_ERROR = "";
	static String CREATE_NEW = "";
	static String SAVE_SLOT = "";
	static String LOAD_SLOT = "";
	static String DELETE_SLOT = "";
	static String EMPTY = "";
	static String CANCEL = "";
	static String SD_ERROR = "";
	static String INSTANT = "";
	static String RECENT_CHANGES = "";
	static String NO_MONEY = "";
	static String NEW = "";
	static String LOAD = "";
	static String SAVE = "";
	static String NO_SAVE_FOUND = "";
	static String RESUME = "";
	static String RESTART_LEVEL = "";
	static String EXIT = "";
	static String PLAY_SOUNDS = "";
	static String USE_RUMBLE = "";
	/**
	 * One sentence split over two fields, VOLUME_CONTROL1 then VOLUME_CONTROL2, as two separate
	 * lines instead of one string with a newline.
	 */
	static String VOLUME_CONTROL1 = "";
	static String VOLUME_CONTROL2 = "";
	static String BACK = "";
	static String LOADING = "";
	static String SAVING = "";
	static String GENERATING = "";
	static String ROBO_NO_SUPPORT = "";
	static String ROBO_LAST_SUPPORT = "";
	static String ROBO_GAME_SAVED = "";
	static String ROBO_INV_EMPTY = "";
	static String ROBO_STOP_TOUCH = "";
	static String ROBO_EARNED = "";
	/**
	 * Paired with ROBO_MINEDEEP2; the trailing space here and the leading space there let a depth
	 * sit between them, as in "This mine is " + 40 + " fields deep".
	 */
	static String ROBO_MINEDEEP1 = "";
	static String ROBO_MINEDEEP2 = "";
	static String ROBO_RUN = "";
	static String ROBO_RUNOUT = "";
	static String ROBO_FOUND = "";
	static String ROBO_OUTOFENERGY = "";
	/**
	 * Pairs with ROBO_EACH the same way: "That's " + value + " each" in English, "Das ist " +
	 * value + " pro Feld" in German.
	 */
	static String ROBO_THATS = "";
	static String ROBO_EACH = "";
	static String ROBO_STORAGEFULL = "";
	static String ROBO_STORAGENOWFULL = "";
	static String ROBO_NODIG = "";
	static String ROBO_LASTLADDER = "";
	static String ROBO_LOWLADDER = "";
	static String ROBO_NOLADDER = "";
	static String ROBO_FREE_BAT = "";
	static String ROBO_FREE_STO = "";
	static String ROBO_FREE_DRI = "";
	static String ROBO_FREE_SEN = "";
	static String ROBO_RUBBER = "";
	static String ROBO_YEAH_LAD = "";
	static String ROBO_YEAH_PIL = "";
	static String ROBO_YEAH_EN = "";
	static String ROBO_YEAH_AREA = "";
	static String ROBO_YEAH_MONEY = "";
	static String ROBO_IVEFOUND = "";
	/**
	 * Unlike the other strings, this one and TXT_PRIVACY start with English text, so they show
	 * readable labels even before any language is loaded.
	 */
	static String TXT_LANG = "Language";
	static String TXT_PRIVACY = "Privacy Policy";
	static String STAT_LOST = "";
	static String STAT_DIGGED = "";
	static String STAT_BOMBED = "";
	static String STAT_FOUND = "";
	static String STAT_MILAGE = "";
	static String MODAL_QUIT = "";
	static String MODAL_NEWROBOT = "";
	static String MODAL_TUTORIAL = "";
	static String MODAL_DIDIT = "";	
	static String MODAL_CARRY2 = "";
	static String MODAL_CARRY3 = "";
	static String MODAL_RESTARTFULL = "";
	static String MODAL_RESTARTLEVEL = "";
	static String MODAL_PAUSED = "";
	/**
	 * The three slot-delete prompts hold identical text within each language.
	 */
	static String MODAL_DEL1 = "";
	static String MODAL_DEL2 = "";
	static String MODAL_DEL3 = "";
	static String IN_INVENTORY = "";
	static String ROBO_CANNOT_SUPPORT = "";

	static String VISIT_ME = "";
	static String AD_SCARED = "";
	static String DIFFI_NORMAL = "";
	static String DIFFI_MEDIUM = "";
	static String DIFFI_HARD = "";
	static String SELECT_DIFFICULT = "";
	static String NO_PICKUP = "";
	static String NO_SAVE_DEMO = "";
	static String SORRY_DEMO = "";
	/**
	 * Read at the end of initialize for both languages; when true, self_ads is replaced by a
	 * single DEMO line, so it has to be set before the language is loaded.
	 */
	public static boolean is_demo = false;
	static String AD_FREE = "";

	
	/**
	 * Creates the instance lazily but loads no text; the strings are only filled when setGerman or
	 * setDefault calls initialize on it.
	 */
	public static Texts getInstance() {
	      if(instance == null) {
	         instance = new Texts();
	      }
	      return instance;
	}

	public static void setGerman(){
		// lang has to be set before initialize, which branches on it.
		lang=LANG_DE;
		Texts.getInstance().initialize();
		// Gdx.app is only available once the libGDX application is running, so this setter cannot
		// be used before startup; putString stages the value and flush writes it to storage.
		Preferences p = Gdx.app.getPreferences("state");
		p.putString("language", "de");
		p.flush();
	}
	
	/**
	 * Mirror of setGerman: sets lang to LANG_EN, reloads all texts and stores "en".
	 */
	public static void setDefault(){
		// The texts are rebuilt before the preference is touched, so the in-memory language has
		// already changed even if storing the choice fails.
		lang=LANG_EN;
		Texts.getInstance().initialize();
		Preferences p = Gdx.app.getPreferences("state");
		p.putString("language", "en");
		p.flush();
	}

	/**
	 * Whichever setter runs also persists the new language, so a toggle both reloads the texts and
	 * stores "en" or "de".
	 */
	public static void switchLanguage(){
		// Only LANG_DE switches to English; any other value, including LANG_EN, switches to
		// German.
		if (lang==LANG_DE) setDefault(); else setGerman();
	}
	
	/**
	 * Creates new arrays on every call and overwrites every string field in either branch, so no
	 * text from the previously loaded language survives a switch.
	 */
	private void initialize(){
		
		if (lang == LANG_DE) {

			// deutsch
	
			String[][] mpt1 =
				{
					{"Das ist das Hauptmen\u00fc", "Hier kannst du neue Spiele starten ...", "...oder bestehende Spielst\u00e4nde laden"},
					{"W\u00e4hle einen leeren Slot f\u00fcr das neue Spiel", "Speichere am Ger\u00e4t oder der SD Karte", "Dr\u00fccke LANG zum l\u00f6schen"},
					{"W\u00e4hle den Slot, den du laden m\u00f6chtest", "Dein aktuelles Spiel wird nicht gespeichert!", "Dr\u00fccke LANG zum l\u00f6schen"},
					{"W\u00e4hle den Slot in welchem du speichern willst", "W\u00e4hle einen anderen Slot um den Spielstand zu kopieren", "Dr\u00fccke LANG zum l\u00f6schen"},
					{"W\u00e4hle das Level, welches du starten willst.", "Du kommst in eine neue Mine", "Deine aktuelle Mine wird gel\u00f6scht"},
					{"Ver\u00e4ndere Deine Einstellungen", "Du kannst den Ton an und aus schalten", "W\u00e4hle den Vibrationsmodus"},
					{"Statistiken des aktuellen Spielstandes"},
					{"W\u00e4hle den Schwierigkeitsgrad", "Normal: Nur Erde und Stein Bl\u00f6cke", "Schwer: Zus\u00e4tzlich Lava und Granit Bl\u00f6cke"}
				};
			// Eight menu pages, one row each, but the rows vary in length: page 6 has one line,
			// and page 7 has three lines here but four in the English branch, so check a row's
			// length before reading past its first line.
			menu_page_texts = mpt1;


			// Empty in both languages, so after loading it is non-null but any loop over it runs
			// zero times.
			RELEASE_INFO = new String[]{}; 

			// Entry for entry in the same order as shop_desc; for example index 4 is the parachute
			// upgrade in both arrays.
			shop_label = new String[]{"Batterie Upgrade", "Tragekapazit\u00e4t Upgrade", "Sensor Upgrade", "Bohrer Upgrade", "Fallschirm Upgrade","Kleines Dynamit", "Gro\u00dfes Dynamit", "Diamant Scanner" }; 

			item_name = new String[]{"Kleines Dynamit", "Gro\u00dfes Dynamit", "Diamant Scanner"}; 

			// Same five positions in both languages, so an index into it stays valid across a
			// language switch unless demo mode shortens it to one entry.
			self_ads = new String[]{ "made by gamedev.example", "auch bei Facebook!", "weitere Spiele...", "...und Infos...", "...auf gamedev.example" }; 
			self_ads2 = new String[]{ "Besuch mich auf www.gamedev.example/robo-miner", "finde Robo Miner @Facebook", "finde Robo Miner @Facebook", "Gummienten sind v\u00f6llig nutzlos", "Lava ist sehr explosiv", "Angeknacktes Granit kann gebohrt werden", "Leitern mit Pfeilern k\u00f6nnen fallen" }; 

			// Parallel to item_name: the 3x3 small dynamite, the 5x5 big dynamite, then the
			// scanner.
			item_desc = new String[]{"Sprengt einen Bereich von 3x3 Feldern. Du hast 3 Sekunden bis zur Explosion","Sprengt einen Bereich von 5x5 Feldern. Du hast 3 Sekunden bis zur Explosion","Zeigt dir in welcher Richtung der Diamant zu finden ist"}; 

			shop_desc = new String[]{"Erh\u00f6ht die Kapazit\u00e4t deiner Batterie was Dir erlaubt l\u00e4nger zu arbeiten bevor du zum UFO zur\u00fcck musst.","Erh\u00f6ht die Lagerkapazit\u00e4t. Dein Roboter kann mehr Sachen tragen. Du erh\u00e4ltst auch mehr Leitern und St\u00fctzpfeiler.","Verbessere Deine Sensoren um mehr Felder in Deiner Umgebung zu sehen. Es werden auch mehr Felder auf der Karte aufgedeckt.","Verbessere Deinen Bohrer um schneller zu graben und damit auch weniger Energie zu verbrauchen.","\u00dcberlebe tiefe St\u00fcrze mit dem Fallschirm. Du kannst pro Level 1 Fallschirm mehr mitnehmen.\nFallschirme werden beim UFO automatisch aufgef\u00fcllt.","Nutze dieses kleine St\u00fcck Dynamit um einen Bereich von 3x3 Feldern zu sprengen. 3 Sekunden Zeitz\u00fcnder", "Nutze dieses gro\u00dfe St\u00fcck Dynamit um einen Bereich von 5x5 Feldern zu sprengen. 3 Sekunden Zeitz\u00fcnder","Nutze diesen Scanner um den Diamant zu finden. Er zeigt dir die Richtung an. Kann nur 1x benutzt werden - aktiviere ihn im Inventar."}; 

			// Nineteen tutorial steps, numbered the same in both languages; the desktop block at
			// the end of this branch replaces steps 1, 2 and 8 with click and arrow-key wording.
			String[] tmsg = 
				{	"Hallo!\nIch bin Dein pers\u00f6nlicher Minenroboter. Ich erz\u00e4hle Dir nun, wie du mich steuern kannst.",
					"Ich bewege mich immer in die Richtung, in welche du mit Deinem Finger tippst.\n Tippe mal LINKS von mir",
					"Das war gro\u00dfartig!\nWenn du unter mir tippst, dann grabe ich dort.\nTippe mal UNTER mich.",
					"Perfekt!\nIch kann nur braune Felder graben, die grauen kann ich nicht graben.",
					"Sei vorsichtig, graue Steine fallen herunter, wenn du das Feld darunter weggr\u00e4bst.",
					"Du kannst St\u00fctzpfeiler aufstellen damit sie nicht herunterfallen.",
					"Meine Sensoren zeigen Dir ein bisschen von der Umgebung.",
					"Achte auf Deine Energieanzeige links oben am Bildschirm. Wenn mir die Energie ausgeht, kann ich mich nicht mehr bewegen.",
					"Wenn du \u00fcber mich tippst, bewege ich mich nach oben. Ich werde automatisch Leitern aufstellen, wenn ich muss. Pass auf, dass du immer gen\u00fcgend Leitern \u00fcbrig hast.",
					"Tippe mal \u00fcber mich!",
					"Wie du siehst, habe ich eine Leiter aufgestellt um nach oben zu kommen.",
					"Wenn du lange auf eine Stelle tippst werde ich eine Leiter automatisch rauf oder runter laufen.",
					"Immer, wenn ich an die Oberfl\u00e4che zur\u00fcckkomme erscheint mein UFO. Es f\u00fcllt meine Energie, Leitern und St\u00fctzpfeiler auf.",
					"Au\u00dferdem sammelt es alles ein was ich gefunden habe und du wirst daf\u00fcr bezahlt.",
					"Wenn du auf das UFO tippst, kannst du mir Verbesserungen kaufen.",
					"Benutze die \u00dcbersichtskarte rechts oben um deine erkundeten Gebiete zu sehen.",
					"In der linken unteren Ecke kannst du das Inventar \u00f6ffnen gleich daneben kannst du St\u00fctzpfeiler setzen.",
					"Irgendwo am unteren Ende der Mine ist der Ultimative Diamant! Wir m\u00fcssen ihn unbedingt finden.",
					"So, jetzt grabe wieder nach unten, finde ein wenig Zeug und bring es zum UFO.\n VIEL GL\u00dcCK!",
				};
	
			tutorial_msg = tmsg; 

			// Nineteen names with index 0 empty, in the same order in both languages; for example
			// index 11 is the diamond in each.
			ore_names = new String[]{"", "Kohle", "Eisen", "Silber", "Gold", "Uran", "Amethyst", "Citrin", "Rubin", "Saphir",  "Smaragd", "Diamant", "Obsidian", "Dilithium", "Kryptonit", "Adamantium", "Tiberium", "Herzstein", "Antimaterie"};

			CREATE_NEW = "Neues Spiel erstellen";
			SAVE_SLOT = "Spielstand speichern";
			LOAD_SLOT = "Spielstand laden";
			DELETE_SLOT = "DR\u00dcCKE LANG zum l\u00f6schen";
			EMPTY = "leer";
			CANCEL = "Abbrechen";
			SD_ERROR = "SD Karte ist nicht vorhanden und verf\u00fcgbar"; 
			INSTANT = "SOFORT";
			RECENT_CHANGES = "letzte \u00c4nderungen";
			NO_MONEY = "nicht gen\u00fcgend Geld";
			NEW = "NEU";
			LOAD = "LADEN";
			// The embedded newline splits the message over two lines wherever it is drawn.
			NO_SAVE_FOUND = "Keine Spielst\u00e4nde gefunden\nStarte ein neues";
			SAVE = "SPEICH.";
			RESUME = "Weiter";
			RESTART_LEVEL = "Level r\u00fccksetzen";
			EXIT = "Beend.";
			PLAY_SOUNDS = "Sounds abspielen";
			USE_RUMBLE = "Vibration";
			VOLUME_CONTROL1 = "Benutze den Lautst\u00e4rke-";
			VOLUME_CONTROL2 = "regler deines Ger\u00e4tes";
			BACK = "Zur\u00fcck";
			LOADING = "laden...";
			SAVING = "speichern...";
			GENERATING = "generieren...";
			ROBO_NO_SUPPORT = "Ich habe keine St\u00fctzpfeiler mehr";
			ROBO_LAST_SUPPORT = "Das war mein letzter St\u00fctzpfeiler";
			ROBO_GAME_SAVED = "Spiel gespeichert";
			ROBO_GAME_ERROR = "FEHLER beim Speichern!";
			ROBO_INV_EMPTY = "Mein Inventar ist leer";
			ROBO_STOP_TOUCH = "Nicht MICH ber\u00fchren!";
			// Ends in "$ " so an amount appended to it reads as a price, as ROBO_YEAH_MONEY does
			// after its newline.
			ROBO_EARNED = "Einnahmen: $ ";
			ROBO_MINEDEEP1 = "Diese Mine ist ";
			ROBO_MINEDEEP2 = " Felder tief";
			ROBO_RUN = "Lauf, Roboter, LAUF!";
			ROBO_RUNOUT = "Mir geht die Energie aus...";
			ROBO_FOUND = "GEFUNDEN!\nBringen wir's zum UFO";
			ROBO_OUTOFENERGY = "Keine Energie mehr...";
			ROBO_THATS = "Das ist ";
			ROBO_EACH = " pro Feld";
			ROBO_STORAGEFULL = "Kann nicht mehr tragen";
			ROBO_STORAGENOWFULL = "Mein Lager ist jetzt voll";
			ROBO_NODIG = "Ich kann das nicht graben";
			ROBO_LASTLADDER = "Das war meine letzte Leiter...";
			ROBO_LOWLADDER = "Mir gehen die Leitern aus...";
			ROBO_NOLADDER = "Ich habe keine Leitern mehr";
			ROBO_FREE_BAT = "GRATIS BATTERIE UPGRADE!";
			ROBO_FREE_STO = "GRATIS LAGER UPGRADE!";
			ROBO_FREE_DRI = "GRATIS BOHRER UPGRADE!";
			ROBO_FREE_SEN = "GRATIS SENSOR UPGRADE!";
			ROBO_RUBBER = "EINE GUMMIENTE! ..nutzlos...";
			ROBO_YEAH_LAD = "YEAH!\nLEITERN!";
			ROBO_YEAH_PIL = "YEAH!\nST\u00dcTZPFEILER!";
			ROBO_YEAH_EN = "YEAH!\nENERGIE!";
			ROBO_YEAH_AREA = "YEHAA!\n5x5 AREAL AUFGEDECKT";
			ROBO_YEAH_MONEY = "YEAH!\n$ ";
			ROBO_IVEFOUND = "Gefunden:\n";
			TXT_LANG = "Sprache";
			TXT_PRIVACY = "Datenschutz";
			STAT_LOST = "Roboter verloren";
			STAT_DIGGED = "Felder gegraben";
			STAT_BOMBED = "Felder gesprengt";
			STAT_FOUND = "Erz gefunden";
			STAT_MILAGE = "Aktuelle Robotor Laufleistung";
			MODAL_QUIT = "Wirklich beenden?";
			MODAL_NEWROBOT = "Willst du wirklich einen neuen Roboter?\nDu verlierst alles was du gefunden hast.";
			MODAL_TUTORIAL = "Willst du die Einf\u00fchrung spielen?";
			MODAL_DIDIT = "GESCHAFFT!";
			MODAL_CARRY2 = "Wir haben den Diamanten eingesackt.";
			MODAL_CARRY3 = "Ab zur n\u00e4chsten, noch tieferen Mine?";
			MODAL_RESTARTFULL = "Wirklich ein neues Spiel beginnen?\nDu startest wieder bei der Einf\u00fchrung.";
			MODAL_RESTARTLEVEL = "Wirklich diese Mine neu starten?\nEs wird eine neue Mine erstellt.";
			MODAL_PAUSED = "Spiel pausiert\nWeiterspielen?";
			MODAL_DEL1 = "Wirklich l\u00f6schen?";
			MODAL_DEL2 = "Wirklich l\u00f6schen?";
			MODAL_DEL3 = "Wirklich l\u00f6schen?";
			IN_INVENTORY = " im Inventar";
			ROBO_CANNOT_SUPPORT = "Das geht hier nicht";
			VISIT_ME = "besuch mich auf www.gamedev.example";
			AD_SCARED = "Oh nein! Du hast die Werbung erschreckt!";
			DIFFI_NORMAL = "Leicht";
			DIFFI_MEDIUM = "Mittel";
			DIFFI_HARD = "Schwer";
			SELECT_DIFFICULT = "Schwierigkeitsgrad w\u00e4hlen";
			NO_PICKUP = "Kann nicht mehr Pfeiler tragen";
			NO_SAVE_DEMO = "In der DEMO kann nicht gespeichert werden";
			SORRY_DEMO = "OH NEIN! Die DEMO blockiert mich! Vielleicht sollten wir die Vollversion holen ..";
			ROBO_EXIT_MESSAGE = "Danke f\u00fcr Deine Zeit und ich hoffe, dir hat's Spass gemacht mit mir zu spielen.\n\nBis zum n\u00e4chsten Mal!";
			AD_FREE = "werbefrei?";
			
			// Runs after menu_page_texts and tutorial_msg already refer to the arrays mpt1 and
			// tmsg, so writing into those arrays changes the stored texts; every entry not listed
			// keeps its touch wording.
			if (is_desktop) {
				mpt1[1][1] = "Speichere in bis zu 3 Slots";
				mpt1[5][2] = "Du kannst die Sprache umstellen";
				tmsg[1] = "Ich bewege mich immer in die Richtung, in welche du klickst.\n Klicke mal LINKS von mir.\nDu kannst auch die Pfeiltasen benutzen";
				tmsg[2] = "Das war gro\u00dfartig!\nJetzt nach unten. Klicke unter mir oder benutze die Pfeiltasten.";
				tmsg[8] = "Wenn du \u00fcber mich klickst, bewege ich mich nach oben. Ich werde automatisch Leitern aufstellen, wenn ich muss. Pass auf, dass du immer gen\u00fcgend Leitern \u00fcbrig hast.";
			}


		} else {

			// default en
			String[][] mpt1 =
				{
					{"This is the main menu", "You can start new games from here", "or load another already saved game"},
					{"Select an empty slot for the new game", "Save on Phone or on SD Card", "Tap and Hold on a slot to delete it"},
					{"Select the slot you wish to load", "Your current game will NOT be saved!", "Tap and Hold on a slot to delete it"},
					{"Select the slot to save your game", "Choose another slot to copy current game", "Tap and Hold on a slot to delete it"},
					{"Choose a level you want to restart", "You will get a new mine", "Your current mine will be lost"},
					{"Change your settings", "You can turn sound effects on or off", "Choose if you want to use rumble"},
					{"Statistics of the current savegame"},
					{"Choose the difficulty of the new mine", "Easy: Only Mud and Stone Blocks","Medium: Additional Granite Blocks", "Hard: Additional Lava Blocks" }
				};
			// A new array is built on every call, so desktop edits made during an earlier load
			// never carry over into a later load with is_desktop false.
			menu_page_texts = mpt1;
			
			
			RELEASE_INFO = new String[]{};
			
			// Kept in the same order as the German list, so a shop index names the same upgrade in
			// either language.
			shop_label = new String[]{"Battery Upgrade", "Storage Upgrade", "Sensor Upgrade", "Drill Upgrade","Parachute Upgrade", "Small Dynamite", "Big Dynamite", "Diamond Scanner" }; 

			item_name = new String[]{"Small Dynamite", "Big Dynamite", "Diamond Scanner"}; 

			self_ads = new String[]{"made by gamedev.example", "also at Facebook!", "more games...", "...and infos...", "...at gamedev.example" }; 
			
			self_ads2 = new String[]{"Visit me at www.gamedev.example/robo-miner", "find Robo Miner @Facebook", "Rubberducks are completely useless", "Lava is very explosive", "Cracked granite can be drilled", "Ladders with pillars can fall down" }; 
			
			item_desc = new String[]{"Blows away an area of 3x3 fields. You have 3 seconds to find a save place","Blows away an area of 5x5 fields. You have 3 seconds to find a save place","Shows you the direction where you find the diamond"}; 

			shop_desc = new String[]{
					"Increases the capacity of your battery which allows you to work longer before need to reload.",
					"Increases your storage capacity. So you can carry more findings. Also you can carry more ladders und support pillars.",
					"Upgrade your sensors system to see more fields in advance. Also your map reveals more fields around your position.",
					"Upgrade your drill to dig faster and therefore consume less energy.",
					"Survive deep chasms with the parachute. You can carry 1 parachute per level.\nParachutes are refilled at the UFO.",
					"Use this small piece of dynamite to blow away an area of 3x3 fields. You have 3 seconds before it will explode",
					"Use this big dynamite to blow away an area of 5x5 fields. You have 3 seconds before it will explode",
					"Use this scanner to determine where the diamond is. It will show you the direction. Can only be used once - activate it in your inventory."
			};
			
			
			String[] tmsg = 
				{"Hi!\nI am your personal mining robot. I will tell you now how you can control me.",
				"I will always move in the direction, where you touch with your finger.\nLet's tap LEFT of me now.",
				"That was awesome!\nIf you tap under me, I will dig there. Let's dig down!",
				"Perfect!\nI can only dig the brown fields, I cannot dig the grey rocks.",
				"Be aware, that rocks will fall down if you dig away the field underneath.",
				"You can use support pillers to stop them falling down",
				"My sensors just show you a little bit of the area around me.",
				"Watch your energy at the top of the screen. If you run out of energy, you cannot move anymore",
				"If you tap above, I will move up. I will use my ladders, if I need to.\nBe sure, to carry enough ladders with you.",
				"Tap above me now.",
				"As you've seen, I've used a ladder to get one field up.",
				"If you tap and hold down, I will walk the ladder up or down to its end.",
				"Everytime I am back to light, my UFO will appear - it refills my energy, ladders and support pillars.",
				"It also collects all my findings and you get paid for them.",
				"If you click the UFO you can buy upgrades for me.",
				"Use the map on the right to see your discovered area.",
				"In the lower left corner, you will find my inventory where I carry found items",
				"Somewhere really deep down there is the Ultimate Diamond! We really need to find it.",
				"Now, let's go down again, dig out some stuff and sell it at my UFO.\n GOOD LUCK!",
				};
				tutorial_msg = tmsg;

			// The trailing comma before the closing brace adds no element; this list still has
			// nineteen entries like the German one.
			ore_names = new String[]{"", "Coal", "Iron", "Silver", "Gold", "Uranium", "Amethyst", "Citrin", "Rubin", "Saphir",  "Smaragd", "Diamond", "Obsidian", "Dilithium", "Kryptonite", "Adamantium", "Tiberium", "Heartstone", "Antimatter", };

			CREATE_NEW = "Create New Game";
			SAVE_SLOT = "Save Current Game";
			LOAD_SLOT = "Load Another Game";
			DELETE_SLOT = "PRESS and HOLD to delete a slot";
			EMPTY = "empty";
			CANCEL = "Cancel";
			SD_ERROR = "SD Card is not available\nor inaccessible"; 
			INSTANT = "INSTANT";
			RECENT_CHANGES = "recent Changes";
			NO_MONEY = "Not enough money";
			NEW = "NEW";
			LOAD = "LOAD";
			NO_SAVE_FOUND = "No saved games found,\nplease start a new one";
			SAVE = "SAVE";
			RESUME = "Resume";
			RESTART_LEVEL = "Restart Level";
			EXIT = "Exit";
			PLAY_SOUNDS = "Play Sounds";
			USE_RUMBLE = "Use Rumble (vibrate)";
			VOLUME_CONTROL1 = "Use Volume Control on your";
			VOLUME_CONTROL2 = "phone to adjust volume";
			BACK = "Back";
			LOADING = "loading...";
			SAVING = "saving...";
			GENERATING = "generating...";
			ROBO_NO_SUPPORT = "I don't have any more support pillars";
			ROBO_LAST_SUPPORT = "That was my last support pillar";
			ROBO_GAME_SAVED = "Game Saved";
			ROBO_GAME_ERROR = "Save ERROR!";
			ROBO_INV_EMPTY = "My inventory is empty";
			ROBO_STOP_TOUCH = "Stop touching me!";
			ROBO_EARNED = "I've earned $ ";
			ROBO_MINEDEEP1 = "This mine is ";
			ROBO_MINEDEEP2 = " fields deep";
			ROBO_RUN = "Run Robot, RUN!";
			ROBO_RUNOUT = "I'm running out of energy...";
			ROBO_FOUND = "WE FOUND IT!\nBring it to my UFO.";
			ROBO_OUTOFENERGY = "Out of energy...";
			ROBO_THATS = "That's ";
			ROBO_EACH = " each";
			ROBO_STORAGEFULL = "My storage is full";
			ROBO_STORAGENOWFULL = "My storage is now full";
			ROBO_NODIG = "I cannot dig that";
			ROBO_LASTLADDER = "That was my last ladder...";
			ROBO_LOWLADDER = "I'm running low on ladders...";
			ROBO_NOLADDER = "I don't have any more ladders";
			ROBO_FREE_BAT = "FREE BATTERY UPGRADE!";
			ROBO_FREE_STO = "FREE STORAGE UPGRADE!";
			ROBO_FREE_DRI = "FREE DRILL UPGRADE!";
			ROBO_FREE_SEN = "FREE SENSOR UPGRADE!";
			ROBO_RUBBER = "A RUBBER DUCK! ..useless...";
			ROBO_YEAH_LAD = "YEAH!\nLADDERS!";
			ROBO_YEAH_PIL = "YEAH!\nSUPPORT PILLARS!";
			ROBO_YEAH_EN = "YEAH!\nENERGY!";
			ROBO_YEAH_AREA = "YEHAA!\n5x5 AREA REVEALED";
			ROBO_YEAH_MONEY = "YEAH!\n$ ";
			ROBO_IVEFOUND = "I've found\n";
			TXT_LANG = "Language";
			TXT_PRIVACY = "Privacy Policy";
			STAT_LOST = "Robots Lost";
			STAT_DIGGED = "Fields Digged";
			STAT_BOMBED = "Fields Bombed";
			STAT_FOUND = "Ore Found";
			STAT_MILAGE = "Current Robot Mileage";
			MODAL_QUIT = "Quit Game?";
			MODAL_NEWROBOT = "Do you really want to get a new robot?\nYou will lost all findings of this trip.";
			MODAL_TUTORIAL = "Do you want to play the tutorial?";
			MODAL_DIDIT = "WE DID IT!";
			MODAL_CARRY2 = "I love this place - I'll stay.";
			MODAL_CARRY3 = "Proceed to an even deeper mine?";
			MODAL_RESTARTFULL = "Really restart whole game?\nYou will start at the tutorial again.";
			MODAL_RESTARTLEVEL = "Really restart this level?\nYou will get another mine.";
			MODAL_PAUSED = "Game Paused\nResume?";
			MODAL_DEL1 = "Really delete Slot?";
			MODAL_DEL2 = "Really delete Slot?";
			MODAL_DEL3 = "Really delete Slot?";
			IN_INVENTORY = " in inventory";
			ROBO_CANNOT_SUPPORT = "I cannot place that here";
			VISIT_ME = "visit me at www.gamedev.example";
			AD_SCARED = "Oh no! You scared the Advertisement!";
			DIFFI_NORMAL = "Easy";
			DIFFI_MEDIUM = "Medium";
			DIFFI_HARD = "Hard";
			SELECT_DIFFICULT = "Select Difficulty";
			NO_PICKUP = "Cannot carry more pillars";
			NO_SAVE_DEMO = "Saving is disabled in the DEMO version";
			SORRY_DEMO = "OH NO! The DEMO is blocking me! Maybe we should get the full version..";
			ROBO_EXIT_MESSAGE = "Thanks for your time and I hope you enjoyed playing with me.\n\nSee you next time!";
			AD_FREE = "Ad Free?";
			
			if (is_desktop) {
				mpt1[1][1] = "Save in up to 3 slots";
				mpt1[5][2] = "You can switch the language also";
				tmsg[1] = "I will always move in the direction, where you click with your mouse.\nLet's move LEFT.\nYou can also use the cursor keys on your keyboard";
				tmsg[2] = "That was awesome!\nNow lets go down! I will dig there. Feel free to use the cursors keys.";
				tmsg[8] = "When I move up, I will use my ladders, if I need to.\nBe sure, to carry enough ladders with you.";
			}

		}
		
		// Outside both branches, so demo mode overrides self_ads whatever the language; it comes
		// after the arrays are built, so nothing later in this call undoes it.
		if (is_demo) self_ads = new String[]{"DEMO Version"}; 
	
		
	}
}
