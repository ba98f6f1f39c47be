/*
 * Tests drive a headless game only through Harness clicks, keys and frames, then assert on fields,
 * the robot's stocks, sound names, preferences and the slot file. in_corridor carves a fixed
 * corridor so blasts act on known fields; click takes UI units, twice the window's pixels with y
 * upwards.
 */
package com.syvevia.robominer;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Input.Keys;
import java.io.DataInputStream;
import java.io.FileInputStream;
import org.junit.jupiter.api.Test;

/** The shop, the inventory's items and the diamond. */
class ItemsTest {
	/**
	 * The inventory's use button shares the shop's BUY position; BUY_X, BUTTON_Y reach the game as
	 * pointer 752, 504.
	 */
	static final int BUY_X = 1504, BUTTON_Y = 432, LEFT_X = 544, RIGHT_X = 2016, ARROW_Y = 720, CANCEL_X = 1760;

	@Test
	void the_shop_sells_upgrades_and_items_for_their_prices() throws Exception {
		Harness h = Harness.started().playing(0, 0);
		h.click_world(h.robo_field(0, 0), 64, 350);
		assertTrue(h.game.show_shop);
		assertEquals(0, h.game.shop_page);
		h.click(BUY_X, BUTTON_Y);
		assertEquals(0, h.robo().levels[Robo.LEVEL_BATTERY]);

		h.robo().robo_money = 5000;
		h.frame();
		h.click(BUY_X, BUTTON_Y);
		// 5000 to 4900: battery level 1 costs 100 and raises energy_max to 300.
		assertEquals(1, h.robo().levels[Robo.LEVEL_BATTERY]);
		assertEquals(300, h.robo().energy_max);
		assertEquals(4900, h.robo().robo_money);
		assertTrue(h.sounds.contains("cash.ogg"));
		// Left from page 0 wraps to page 7, the scanner, for 1000: 4900 to 3900.
		h.click(LEFT_X, ARROW_Y);
		assertEquals(7, h.game.shop_page);
		h.click(BUY_X, BUTTON_Y);
		assertEquals(1, h.robo().inventory[Grid.ITEM_SCAN]);
		assertEquals(3900, h.robo().robo_money);
		h.click(LEFT_X, ARROW_Y);
		// Page 6, big dynamite, costs 3000 (3900 to 900), so a second one is refused and two items
		// are held.
		h.click(BUY_X, BUTTON_Y);
		assertEquals(1, h.robo().inventory[Grid.ITEM_DYN2]);
		assertEquals(900, h.robo().robo_money);
		h.click(BUY_X, BUTTON_Y);
		assertEquals(900, h.robo().robo_money);
		assertEquals(2, h.robo().items_in_inventory);

		h.click(RIGHT_X, ARROW_Y);
		// The arrow takes page 6 to 7, and the key wraps 7 round to 0.
		h.key(Keys.RIGHT);
		assertEquals(0, h.game.shop_page);
		h.key(Keys.LEFT);
		assertEquals(7, h.game.shop_page);
		h.key(Keys.LEFT);
		assertEquals(6, h.game.shop_page);
		h.click(CANCEL_X, BUTTON_Y);
		assertFalse(h.game.show_shop);
	}

	/** A corridor on row 9 from x 20 to 26 with a rock floor, the robot at its east end. */
	Harness in_corridor() throws Exception {
		Harness h = Harness.started().playing(0, 0);
		h.frames(0.2f);
		for (int x = 20; x <= 26; x++) {
			h.shaft(x, 9, 9);
			h.set(x, 8, Field.FIELD_ROCK);
		}
		h.put_robo(25, 9);
		return h;
	}

	@Test
	void small_dynamite_blows_3x3_after_3_seconds_cracking_granite_and_chaining_lava() throws Exception {
		Harness h = in_corridor();
		h.key(Keys.I);
		assertEquals("My inventory is empty", h.says());
		assertFalse(h.game.show_inventory);
		h.robo().inventory[Grid.ITEM_DYN1] = 1;
		h.robo().items_in_inventory = 1;
		// The blast around 25,9 spans x 24 to 26, y 8 to 10: granite at 24,8 only cracks, rock at
		// 23,8 stays, and lava at 26,8 chains a blast that reaches the mud at 27,7.
		h.set(24, 8, Field.FIELD_GRANITE);
		h.set(24, 7, Field.FIELD_ROCK);
		h.set(26, 8, Field.FIELD_LAVA);
		h.set(27, 7, Field.FIELD_MUD);
		h.set(27, 10, Field.FIELD_MUD);
		h.key(Keys.I);
		assertTrue(h.game.show_inventory);
		// Using the item lights the fuse; three steps left, 0.2 s apart, take the robot out of the
		// blast.
		h.click(BUY_X, BUTTON_Y);
		assertFalse(h.game.show_inventory);
		assertEquals("Run Robot, RUN!", h.says());
		assertTrue(h.sounds.contains("fuse.ogg"));
		assertEquals(0, h.robo().items_in_inventory);
		for (int i = 0; i < 3; i++) {
			h.key(Keys.LEFT);
			h.frames(0.2f);
		}
		// About 2.6 s after lighting, the floor at 25,8 still stands; past 3 s it is gone.
		h.frames(2);
		assertEquals(Field.FIELD_ROCK, h.field(25, 8).type);
		h.frames(1);
		assertEquals(Field.FIELD_EMPTY, h.field(25, 8).type);
		assertEquals(Field.FIELD_EMPTY, h.field(26, 10).type);
		assertEquals(Field.FIELD_GRANITE, h.field(24, 8).type);
		assertTrue(h.field(24, 8).canDig());
		assertEquals(Field.FIELD_EMPTY, h.field(27, 7).type);
		assertEquals(Field.FIELD_ROCK, h.field(23, 8).type);
		assertFalse(h.robo().is_dead);
		assertTrue(h.sounds.contains("boom.ogg"));
	}

	@Test
	void big_dynamite_by_key_kills_a_robot_that_stays_and_the_scanner_points_at_the_diamond() throws Exception {
		Harness h = in_corridor();
		h.robo().inventory[Grid.ITEM_DYN2] = 1;
		h.robo().inventory[Grid.ITEM_SCAN] = 1;
		h.robo().items_in_inventory = 2;
		// NUM_3 runs the scanner for about 5 s and NUM_2 lights the big dynamite.
		h.key(Keys.NUM_3);
		assertTrue(h.robo().scan_time > 4.9f);
		assertTrue(h.sounds.contains("scan.ogg"));
		Grid g = h.grid();
		for (Field f : Harness.fields(g)) {
			if (f.has_diamond()) assertEquals(f.sx, g.position_diamond.x);
		}
		h.key(Keys.NUM_2);
		// The robot stays 3.2 s; 23,7 and 27,10, two fields from 25,9, empty out, so this blast
		// spans 5x5.
		h.frames(3.2f);
		assertTrue(h.robo().is_dead);
		assertEquals(Field.FIELD_EMPTY, h.field(23, 7).type);
		assertEquals(Field.FIELD_EMPTY, h.field(27, 10).type);
		assertTrue(h.robo().stat_anz_bombed >= 10);
		assertEquals(0, h.robo().items_in_inventory);
	}

	@Test
	void the_inventory_browses_its_items_and_dynamite_by_key_lights_its_fuse_whatever_it_showed_last() throws Exception {
		Harness h = in_corridor();
		h.robo().inventory[Grid.ITEM_DYN1] = 1;
		h.robo().inventory[Grid.ITEM_SCAN] = 1;
		h.robo().items_in_inventory = 2;
		h.key(Keys.I);
		// The inventory opens on the scanner; NUM_1 later lights dynamite regardless of what it
		// showed.
		assertEquals(Grid.ITEM_SCAN, h.game.inventory_item);
		h.click(RIGHT_X, ARROW_Y);
		assertEquals(Grid.ITEM_DYN1, h.game.inventory_item);
		h.click(LEFT_X, ARROW_Y);
		assertEquals(Grid.ITEM_SCAN, h.game.inventory_item);
		h.key(Keys.ESCAPE);
		assertFalse(h.game.show_inventory);
		h.key(Keys.NUM_1);
		assertEquals("Run Robot, RUN!", h.says());
		assertTrue(h.sounds.contains("fuse.ogg"));
	}

	@Test
	void the_diamond_carried_to_the_surface_opens_a_deeper_level() throws Exception {
		Harness h = Harness.started().playing(0, 0);
		h.step_onto(Field.SPECIAL_DIAMOND);
		assertEquals("WE FOUND IT!\nBring it to my UFO.", h.says());
		// A ladder on the diamond's field lets UP carry it straight to the surface.
		h.field(24, 10).hasLadder = true;
		h.key(Keys.UP);
		assertEquals("WE DID IT!", h.says());
		// Two OKs pass the messages; No drops the prompt, and the button at 74,1115 brings it
		// back.
		h.click(Harness.OK_X, Harness.MODAL_Y);
		h.click(Harness.OK_X, Harness.MODAL_Y);
		assertEquals("Proceed to an even deeper mine?", h.says());
		h.click(Harness.NO_X, Harness.MODAL_Y);
		assertEquals(RoboMinerGame.MODAL_NONE, h.game.current_modal_type);
		h.click(74, 1115);
		assertEquals(RoboMinerGame.MODAL_DIAMOND_CARRIED3, h.game.current_modal_type);
		// A field queued to fall must be dropped when the next level is made.
		Field waiting = h.field(10, 5);
		waiting.falling_timer = 3;
		h.grid().timed_block.add(waiting);
		h.click(Harness.OK_X, Harness.MODAL_Y);
		assertEquals(2, h.grid().getCurrentLevel());
		assertTrue(h.grid().timed_block.isEmpty());
		// Level 2 is 102 rows high for a mine said to be 100 deep.
		assertEquals(102, h.grid().sy);
		assertEquals("This mine is 100 fields deep", h.says());
		assertEquals(2, h.prefs().getInteger("maxlevel", 0));
		assertEquals(1, h.prefs().getInteger("diamonds", 0));
		// The slot file's second int is the level.
		try (DataInputStream in = new DataInputStream(new FileInputStream(h.slot_file(0)))) {
			in.readInt();
			assertEquals(2, in.readInt());
		}
	}
}
