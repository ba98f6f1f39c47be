/*
 * Tests click through the menu pages of a headless game and assert the page, modal, header text,
 * preferences and slot files. Slot buttons sit at x 790 + 490 * slot (790, 1280, 1770), and the
 * same x positions pick the difficulty; a second Harness on the same dir shares saves and
 * preferences, so it sees what a restart would find.
 */
package com.syvevia.robominer;

import static org.junit.jupiter.api.Assertions.*;

import com.syvevia.robominer.desktop.DesktopSaveGameHandler;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import org.junit.jupiter.api.Test;

/** The menu: start, new game, save, load, delete, restart, settings, statistics. */
class MenuTest {
	/**
	 * MENU_X, MENU_Y open the menu during play; SLOT_Y is the row of the main menu's items and of
	 * the slot buttons.
	 */
	static final int MENU_X = 100, MENU_Y = 1400;
	static final int SLOT_Y = 720, CANCEL_X = 1888, BOTTOM_Y = 432;

	@Test
	void start_opens_the_main_menu_or_loads_the_remembered_slot() throws Exception {
		Harness h = Harness.started();
		assertTrue(h.game.show_menu);
		// With no remembered slot, the main menu shows and current_slot_used is -1.
		assertEquals(RoboMinerGame.MENU_PAGE_MAIN, h.game.menu_page);
		assertEquals(-1, h.game.current_slot_used);
		h.playing(1, 0);

		Harness again = new Harness(h.dir);
		// With the slot pref at 1, create skips the menu and loads slot 1: 12 rows, robot back on
		// the surface at 25,11.
		again.prefs().putInteger("slot", 1).flush();
		again.create();
		assertFalse(again.game.show_menu);
		assertEquals(1, again.game.current_slot_used);
		assertEquals(12, again.grid().sy);
		assertEquals(25, again.robo().grid_cr_x);
		assertEquals(11, again.robo().grid_cr_y);
	}

	@Test
	void new_game_generates_and_saves_a_level_one_mine_and_offers_the_tutorial() throws Exception {
		Harness h = Harness.started().new_game(0, 0);
		Grid g = h.grid();
		assertEquals(50, g.sx);
		assertEquals(12, g.sy);
		for (int x = 0; x < g.sx; x++) {
			for (int y = 0; y < g.sy - 1; y++) {
				Field f = g.get(x, y);
				// Border columns 0 and 49 and row 0 must be rock; the top row, sy - 1, is not
				// checked. Ore lies only in mud, and level 1 has no granite or lava.
				if (x == 0 || x == g.sx - 1 || y == 0) assertEquals(Field.FIELD_ROCK, f.type, x + "," + y);
				if (f.type_ore > 0) assertEquals(Field.FIELD_MUD, f.type);
				assertTrue(f.type != Field.FIELD_GRANITE && f.type != Field.FIELD_LAVA);
			}
		}
		assertTrue(h.robo_field(0, -1).canDig());
		assertTrue(h.slot_file(0).exists());
		assertEquals(RoboMinerGame.MODAL_START_TUTORIAL, h.game.current_modal_type);
		assertEquals(Texts.MODAL_TUTORIAL, h.says());

		h.click(Harness.NO_X, Harness.MODAL_Y);
		// NEW, then the slot the new game already filled: the page stays on NEW with a message.
		h.click(MENU_X, MENU_Y);
		h.click(790, SLOT_Y);
		h.click(790, SLOT_Y);
		assertEquals("Please choose an empty slot!", h.menu_text());
		assertEquals(RoboMinerGame.MENU_PAGE_NEW, h.game.menu_page);
	}

	@Test
	void save_writes_the_slot_and_load_restores_it() throws Exception {
		Harness h = Harness.started().playing(0, 1);
		h.robo().robo_money = 1234;
		h.robo().levels[Robo.LEVEL_DRILL] = 2;
		h.robo().inventory[1] = 3;
		// 74,1248 saves; no slot0.tmp remains, so the temporary file was moved into place.
		h.click(74, 1248);
		assertEquals("Game Saved", h.says());
		assertFalse(new java.io.File(h.saves, "slot0.tmp").exists());

		h.click(MENU_X, MENU_Y);
		// The item at 1770, then slot 2, writes slot2.sav.
		h.click(1770, SLOT_Y);
		h.click(1770, SLOT_Y);
		assertTrue(h.slot_file(2).exists());

		// The state is spoiled so the load can be seen restoring it.
		h.robo().robo_money = 0;
		h.robo().levels[Robo.LEVEL_DRILL] = 0;
		h.robo().inventory[1] = 0;
		h.robo().init(3, 10, false);
		h.click(MENU_X, MENU_Y);
		// The item at 1280 lists slot levels; empty slot 1 is refused, slot 2 loads and becomes
		// the slot pref.
		h.click(1280, SLOT_Y);
		assertEquals(1, h.game.level_slot[2]);
		h.click(1280, SLOT_Y);
		assertEquals("This slot is empty!", h.menu_text());
		h.click(1770, SLOT_Y);
		assertFalse(h.game.show_menu);
		assertEquals(1234, h.robo().robo_money);
		assertEquals(2, h.robo().levels[Robo.LEVEL_DRILL]);
		assertEquals(3, h.robo().inventory[1]);
		assertEquals(25, h.robo().grid_cr_x);
		assertEquals(11, h.robo().grid_cr_y);
		assertEquals(1, h.grid().getCurrentLevel());
		assertEquals(Grid.DIFFICULT_MEDIUM, h.grid().difficulty);
		assertEquals(2, h.prefs().getInteger("slot", -1));

		// storage full: the stream fails as it is closed
		h.game.save_handler = new DesktopSaveGameHandler(h.saves) {
			@Override
			public OutputStream save(int slot) throws IOException {
				return new FilterOutputStream(super.save(slot)) {
					@Override
					public void close() throws IOException {
						super.close();
						throw new IOException("No space left on device");
					}
				};
			}
		};
		h.click(74, 1248);
		assertEquals("SAVE ERROR", h.says());
	}

	@Test
	void a_damaged_slot_file_is_reported_and_the_menu_stays() throws Exception {
		Harness h = Harness.started().playing(0, 0);
		try (RandomAccessFile f = new RandomAccessFile(h.slot_file(0), "rw")) {
			// With half the file cut off, loading reports corruption, keeps the menu open and
			// leaves no slot in use.
			f.setLength(f.length() / 2);
		}
		h.click(MENU_X, MENU_Y);
		h.click(1280, SLOT_Y);
		h.click(790, SLOT_Y);
		assertEquals("File is corrupt", h.menu_text());
		assertTrue(h.game.show_menu);
		assertEquals(-1, h.game.current_slot_used);
	}

	@Test
	void press_and_hold_on_a_slot_deletes_it_after_asking() throws Exception {
		Harness h = Harness.started().playing(0, 0);
		h.click(MENU_X, MENU_Y);
		h.click(790, SLOT_Y);
		// Holding 0.6 s on slot 0 asks to delete it; OK removes the file and stays on NEW.
		h.hold(790, SLOT_Y, 0.6f);
		assertEquals(RoboMinerGame.MODAL_GAME_DELETE_SLOT1, h.game.current_modal_type);
		assertEquals("Really delete Slot?", h.says());
		h.click(Harness.OK_X, Harness.MODAL_Y);
		assertFalse(h.slot_file(0).exists());
		assertTrue(h.game.show_menu);
		assertEquals(RoboMinerGame.MENU_PAGE_NEW, h.game.menu_page);
	}

	@Test
	void restart_level_makes_the_level_anew_and_back_leaves_the_difficulty_page() throws Exception {
		Harness h = Harness.started().playing(0, 0);
		Field[][] old = h.grid().fields;
		h.click(MENU_X, MENU_Y);
		// 1280,1008 opens the difficulty page for a restart; 2360,282 is its Back.
		h.click(1280, 1008);
		assertEquals(RoboMinerGame.MENU_PAGE_DIFFI, h.game.menu_page);
		h.click(2360, 282);
		assertEquals(RoboMinerGame.MENU_PAGE_MAIN, h.game.menu_page);

		h.click(1280, 1008);
		// x 1770 is the third difficulty, hard; a new fields array and a robot on row 11 follow.
		h.click(1770, 770);
		assertFalse(h.game.show_menu);
		assertNotSame(old, h.grid().fields);
		assertEquals(1, h.grid().getCurrentLevel());
		assertEquals(Grid.DIFFICULT_HARD, h.grid().difficulty);
		assertEquals(11, h.robo().grid_cr_y);
	}

	@Test
	void back_on_the_difficulty_page_of_a_new_game_returns_to_the_main_menu() throws Exception {
		Harness h = Harness.started();
		h.click(790, SLOT_Y);
		h.click(790, SLOT_Y);
		// The bottom Cancel position leaves the difficulty page open; Back returns to the main
		// menu.
		h.click(CANCEL_X, BOTTOM_Y);
		assertEquals(RoboMinerGame.MENU_PAGE_DIFFI, h.game.menu_page);
		h.click(2360, 282);
		assertEquals(RoboMinerGame.MENU_PAGE_MAIN, h.game.menu_page);
	}

	@Test
	void settings_switch_sounds_and_language_and_show_privacy() throws Exception {
		Harness h = Harness.started();
		h.click(1210, BOTTOM_Y);
		assertEquals(RoboMinerGame.MENU_PAGE_SETTINGS, h.game.menu_page);
		// 672,860 switches sounds off and stores it in the preferences.
		h.click(672, 860);
		assertFalse(h.game.use_sounds);
		assertFalse(h.prefs().getBoolean("sounds", true));
		// 1688,880 steps to German, changing the static Texts strings; the second click restores
		// en, which later English asserts in the same JVM rely on.
		h.click(1688, 880);
		assertEquals("Deutsch", Texts.language_labels[Texts.lang]);
		assertEquals("de", h.prefs().getString("language"));
		assertEquals("Zur\u00fcck", Texts.BACK);
		// The privacy request shows up in the log the harness collects.
		h.click(664, 324);
		assertTrue(h.log.stream().anyMatch(l -> l.startsWith("AdRefresher: ShowPrivacy")));
		h.click(1688, 880);
		assertEquals("en", h.prefs().getString("language"));
	}

	@Test
	void statistics_show_the_counts() throws Exception {
		Harness h = Harness.started().playing(0, 0);
		h.robo().stat_anz_died = 2;
		h.robo().stat_fields_digged = 7;
		h.robo().stat_anz_ores = 3;
		h.click(MENU_X, MENU_Y);
		h.click(1350, BOTTOM_Y);
		assertEquals(RoboMinerGame.MENU_PAGE_STATS, h.game.menu_page);
		// stat_prepared rows hold label and value; row 2 is left unchecked.
		assertArrayEquals(new String[] { "Robots Lost", "2" }, h.robo().stat_prepared[0]);
		assertArrayEquals(new String[] { "Fields Digged", "7" }, h.robo().stat_prepared[1]);
		assertArrayEquals(new String[] { "Ore Found", "3" }, h.robo().stat_prepared[3]);
		h.click(CANCEL_X, BOTTOM_Y);
		assertEquals(RoboMinerGame.MENU_PAGE_MAIN, h.game.menu_page);
	}
}
