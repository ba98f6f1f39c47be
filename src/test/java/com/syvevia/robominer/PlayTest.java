/*
 * Tests play in the mine through keys, clicks and frames, asserting position, stocks, money, field
 * types, speech and sounds. Rows count upwards: the level-1 surface is row 11, digging down lowers
 * y, and the robot starts at 25,11. Most tests lay out fields with set and shaft before put_robo,
 * then let frames finish timed actions such as digging, falls and fuses.
 */
package com.syvevia.robominer;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Input.Keys;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** Playing in the mine. */
class PlayTest {

	@Test
	void tutorial_steps_on_with_ok_and_waits_for_the_asked_moves() throws Exception {
		Harness h = Harness.started().new_game(0, 0);
		// The first OK starts the tutorial at step 0; the second closes its modal at step 1.
		h.click(Harness.OK_X, Harness.MODAL_Y);
		assertTrue(h.game.tutorial);
		assertEquals(0, h.game.tutorial_progress);
		h.click(Harness.OK_X, Harness.MODAL_Y);
		assertEquals(1, h.game.tutorial_progress);
		assertEquals(RoboMinerGame.MODAL_NONE, h.game.current_modal_type);
		// RIGHT and DOWN are not the asked move and leave step 1; LEFT brings the robot to 24 and
		// step 2.
		h.key(Keys.RIGHT);
		h.key(Keys.DOWN);
		assertEquals(1, h.game.tutorial_progress);
		h.key(Keys.LEFT);
		assertEquals(24, h.robo().grid_cr_x);
		assertEquals(2, h.game.tutorial_progress);
		h.key(Keys.DOWN);
		assertEquals(3, h.game.tutorial_progress);
		// Six OKs read steps 3 to 8; step 9 waits for UP.
		for (int i = 3; i < 9; i++) h.click(Harness.OK_X, Harness.MODAL_Y);
		assertEquals(9, h.game.tutorial_progress);
		assertEquals(RoboMinerGame.MODAL_NONE, h.game.current_modal_type);
		h.key(Keys.UP);
		assertEquals(10, h.game.tutorial_progress);
		for (int i = 10; i < Texts.tutorial_msg.length; i++) h.click(Harness.OK_X, Harness.MODAL_Y);
		assertFalse(h.game.tutorial);

		Harness no = Harness.started().new_game(0, 0);
		no.click(Harness.NO_X, Harness.MODAL_Y);
		assertFalse(no.game.tutorial);
		assertEquals(RoboMinerGame.MODAL_NONE, no.game.current_modal_type);
	}

	@Test
	void robot_digs_mud_walks_empty_fields_refuses_rock_and_dies_after_a_long_fall() throws Exception {
		Harness h = Harness.started().playing(0, 0);
		Field below = h.set(25, 10, Field.FIELD_MUD);
		h.key(Keys.DOWN);
		assertTrue(h.robo().digging);
		// The mud below is dug within 1.5 s and the robot moves into it at row 10, using energy.
		h.frames(1.5f);
		assertEquals(Field.FIELD_EMPTY, below.type);
		assertEquals(10, h.robo().grid_cr_y);
		assertEquals(1, h.robo().stat_fields_digged);
		assertTrue(h.robo().energy_cur < h.robo().energy_max);

		h.set(25, 9, Field.FIELD_ROCK);
		h.key(Keys.DOWN);
		assertEquals("I cannot dig that", h.says());
		assertEquals(10, h.robo().grid_cr_y);

		// West of the robot, a pillar at 24,10 and a ladder at 23,10 stand on rock; two steps left
		// pass the pillar.
		h.set(24, 10, Field.FIELD_SUPPORT);
		h.set(24, 9, Field.FIELD_ROCK);
		h.set(23, 10, Field.FIELD_EMPTY);
		h.field(23, 10).hasLadder = true;
		h.set(23, 9, Field.FIELD_ROCK);
		h.key(Keys.LEFT);
		h.frames(0.2f);
		h.key(Keys.LEFT);
		h.frames(0.2f);
		assertEquals(23, h.robo().grid_cr_x);

		// Rows 10 to 7 open onto rock at 6: a 3-row fall is survived, while the 6-row fall from 7
		// to 1 kills.
		h.shaft(22, 7, 10);
		h.set(22, 6, Field.FIELD_ROCK);
		h.key(Keys.LEFT);
		h.frames(2);
		assertEquals(7, h.robo().grid_cr_y);
		assertFalse(h.robo().is_dead);
		h.shaft(21, 1, 7);
		h.key(Keys.LEFT);
		h.frames(3);
		assertEquals(1, h.robo().grid_cr_y);
		assertTrue(h.robo().is_dead);
	}

	@Test
	void ore_earns_its_price_until_the_storage_is_full() throws Exception {
		Harness h = Harness.started().playing(0, 0);
		h.shaft(25, 10, 10);
		h.put_robo(25, 10);
		// Storage for 2; coal lies in rows 9 to 7.
		h.robo().count_storage = 2;
		for (int y = 9; y >= 7; y--) {
			h.set(25, y, Field.FIELD_MUD).type_ore = Field.ORE_CO;
		}
		h.key(Keys.DOWN);
		h.frames(1);
		// Each coal adds 10 unsold and uses one storage place.
		assertEquals(10, h.robo().robo_money_unsold);
		assertEquals(1, h.robo().count_storage);
		assertEquals("That's Coal\n$ 10 each", h.says());
		h.key(Keys.DOWN);
		h.frames(1);
		assertEquals(20, h.robo().robo_money_unsold);
		assertEquals("My storage is now full", h.says());
		h.key(Keys.DOWN);
		h.frames(1);
		// Full storage adds no money, yet the third ore still counts.
		assertEquals(20, h.robo().robo_money_unsold);
		assertEquals("My storage is full", h.says());
		assertEquals(3, h.robo().stat_anz_ores);
	}

	@Test
	void moving_up_places_ladders_from_stock() throws Exception {
		Harness h = Harness.started().playing(0, 0);
		h.shaft(25, 3, 10);
		h.set(25, 2, Field.FIELD_ROCK);
		h.put_robo(25, 3);
		// From row 3 each UP climbs one row on a new ladder: after 3, row 6, and a fourth UP is
		// refused.
		h.robo().count_ladder = 3;
		h.key(Keys.UP);
		assertEquals("I'm running low on ladders...", h.says());
		h.key(Keys.UP);
		h.key(Keys.UP);
		assertEquals("That was my last ladder...", h.says());
		assertEquals(6, h.robo().grid_cr_y);
		h.key(Keys.UP);
		assertEquals("I don't have any more ladders", h.says());
		assertEquals(6, h.robo().grid_cr_y);
		assertTrue(h.field(25, 5).hasLadder);
	}

	@Test
	void a_long_press_runs_along_the_ladders_and_instant_does_it_at_once() throws Exception {
		Harness h = Harness.started().playing(0, 0);
		h.shaft(25, 3, 10);
		for (int y = 3; y <= 10; y++) h.field(25, y).hasLadder = true;
		h.put_robo(25, 3);
		h.frames(0.5f);
		// Holding 0.6 s at 300 world units above the robot starts a run on the ladders, which
		// reaches row 11 within 1.5 s.
		h.hold_world(h.robo_field(0, 0), 64, 300, 0.6f);
		assertNotEquals(0, h.game.autorun_y);
		h.frames(1.5f);
		assertEquals(11, h.robo().grid_cr_y);

		// Holding below sets a downward run (-1); the click at 2500,720 finishes it at once at row
		// 3 and clears autorun_y.
		h.hold_world(h.robo_field(0, 0), 64, -200, 0.55f);
		assertEquals(-1, h.game.autorun_y);
		h.click(2500, 720);
		assertEquals(3, h.robo().grid_cr_y);
		assertEquals(0, h.game.autorun_y);
	}

	/** The robot at 24,9 beside the mud field 25,9 that holds up a rock, both on a rock floor. */
	static Harness beside_a_held_rock() throws Exception {
		// Row 8 is the floor; the rock at 25,10 rests on the mud at 25,9.
		Harness h = Harness.started().playing(0, 0);
		h.shaft(24, 9, 9);
		h.set(24, 8, Field.FIELD_ROCK);
		h.set(25, 9, Field.FIELD_MUD);
		h.set(25, 8, Field.FIELD_ROCK);
		h.set(25, 10, Field.FIELD_ROCK);
		h.set(24, 10, Field.FIELD_MUD);
		h.put_robo(24, 9);
		return h;
	}

	@Test
	void support_pillars_are_placed_picked_up_and_hold_a_block() throws Exception {
		Harness h = beside_a_held_rock();
		h.robo().count_support = 2;
		// SPACE places a pillar on the robot's own field, 2 to 1, and takes it back on a second
		// press.
		h.key(Keys.SPACE);
		assertEquals(Field.FIELD_SUPPORT, h.field(24, 9).type);
		assertEquals(1, h.robo().count_support);
		assertTrue(h.sounds.contains("click.ogg"));
		h.key(Keys.SPACE);
		assertEquals(Field.FIELD_EMPTY, h.field(24, 9).type);
		assertEquals(2, h.robo().count_support);

		h.key(Keys.RIGHT);
		h.frames(1.2f);
		assertEquals(25, h.robo().grid_cr_x);
		// After digging 25,9, the button at 200,64 puts a pillar there, and 4 s on the rock still
		// rests at 25,10.
		h.click(200, 64);
		assertEquals(Field.FIELD_SUPPORT, h.field(25, 9).type);
		h.frames(4);
		assertEquals(Field.FIELD_ROCK, h.field(25, 10).type);
		assertFalse(h.robo().is_dead);

		// Lava under the robot's field refuses a pillar; on rock the last one is placed.
		h.set(24, 8, Field.FIELD_LAVA);
		h.key(Keys.LEFT);
		h.frames(0.5f);
		h.key(Keys.SPACE);
		assertEquals("I cannot place that here", h.says());
		h.set(24, 8, Field.FIELD_ROCK);
		h.key(Keys.SPACE);
		assertEquals("That was my last support pillar", h.says());
		// Emptying the field removes the pillar without returning it, so the stock stays 0.
		h.set(24, 9, Field.FIELD_EMPTY);
		h.frames(2);
		h.key(Keys.SPACE);
		assertEquals("I don't have any more support pillars", h.says());
	}

	@Test
	void a_block_falls_3_seconds_after_its_hold_is_dug_and_lava_explodes_on_landing_or_when_hit() throws Exception {
		Harness h = beside_a_held_rock();
		h.key(Keys.RIGHT);
		h.frames(1.2f);
		assertEquals(25, h.robo().grid_cr_x);
		// Without a pillar the rock waits about 3 s after its hold is dug: in place at 2.7 s, on
		// the robot at 25,9 by 4.2 s.
		h.frames(1.5f);
		assertEquals(Field.FIELD_ROCK, h.field(25, 10).type);
		h.frames(1.5f);
		assertEquals(Field.FIELD_EMPTY, h.field(25, 10).type);
		assertEquals(Field.FIELD_ROCK, h.field(25, 9).type);
		assertTrue(h.robo().is_dead);
		assertTrue(h.sounds.contains("rumb.ogg"));
		assertTrue(h.sounds.contains("impact.ogg"));

		Harness lava = Harness.started().playing(0, 0);
		// Column 20: lava at row 10 falls through rows 9 to 5, lands on mud at 4 and blows up,
		// emptying 20,5, 20,4 and 21,5.
		lava.shaft(20, 5, 9);
		lava.set(20, 4, Field.FIELD_MUD);
		lava.set(20, 10, Field.FIELD_LAVA);
		lava.set(21, 5, Field.FIELD_MUD);
		lava.set(21, 7, Field.FIELD_MUD);
		lava.grid().remove_support(20, 9);
		// Column 35: rock at 10 falls onto lava at 35,5, which explodes when hit and empties the
		// mud at 35,4.
		lava.shaft(35, 6, 9);
		lava.set(35, 10, Field.FIELD_ROCK);
		lava.set(35, 5, Field.FIELD_LAVA);
		lava.set(35, 4, Field.FIELD_MUD);
		lava.grid().remove_support(35, 9);
		lava.frames(4);
		assertEquals(Field.FIELD_EMPTY, lava.field(20, 5).type);
		assertEquals(Field.FIELD_EMPTY, lava.field(20, 4).type);
		assertEquals(Field.FIELD_EMPTY, lava.field(21, 5).type);
		assertEquals(Field.FIELD_EMPTY, lava.field(35, 4).type);
	}

	@Test
	void back_at_the_top_supplies_are_refilled_and_findings_banked() throws Exception {
		Harness h = Harness.started().playing(0, 0);
		h.shaft(25, 10, 10);
		h.put_robo(25, 10);
		h.field(25, 10).hasLadder = true;
		Robo r = h.robo();
		r.robo_money_unsold = 50;
		r.energy_cur = 20;
		r.count_ladder = 0;
		r.count_support = 0;
		r.count_storage = 0;
		// Parachute level 1 through update_levels allows one parachute.
		r.levels[Robo.LEVEL_PARA] = 1;
		r.update_levels();
		// One UP reaches the surface: stocks fill to max, energy nearly full, and the 50 unsold is
		// banked.
		h.key(Keys.UP);
		h.frames(1);
		assertEquals(11, r.grid_cr_y);
		assertEquals(r.max_ladder, r.count_ladder);
		assertEquals(r.max_support, r.count_support);
		assertEquals(r.max_storage, r.count_storage);
		assertEquals(1, r.count_parachute);
		assertTrue(r.energy_cur > r.energy_max * 0.95f);
		assertEquals(50, r.robo_money);
		assertEquals(0, r.robo_money_unsold);
		assertEquals("I've earned $ 50", h.says());
		assertTrue(h.sounds.contains("cash.ogg"));
	}

	@Test
	void a_mystery_field_gives_a_bonus() throws Exception {
		String[] bonus = { "YEAH!\nLADDERS!", "YEAH!\nSUPPORT PILLARS!", "YEAH!\nENERGY!", "YEHAA!\n5x5 AREA REVEALED",
				"YEAH!\n$ ", "I've found\n", "FREE ", "A RUBBER DUCK! ..useless..." };
		Harness h = Harness.started().playing(0, 0);
		h.step_onto(Field.SPECIAL_MYSTERY);
		String said = h.says();
		// The bonus is random, so the text only has to start with one of these.
		assertTrue(Arrays.stream(bonus).anyMatch(said::startsWith), said);
		assertEquals(Field.SPECIAL_NONE, h.field(24, 10).special);
	}

	@Test
	void a_new_robot_replaces_the_lost_one_on_the_surface() throws Exception {
		Harness h = Harness.started().playing(0, 0);
		h.shaft(25, 9, 10);
		h.put_robo(25, 9);
		h.robo().robo_money_unsold = 40;
		// 370,1400 asks for a new robot; OK sets it on the surface and counts a death, but the 40
		// unsold is not banked.
		h.click(370, 1400);
		assertEquals(RoboMinerGame.MODAL_GET_NEW_ROBOT, h.game.current_modal_type);
		h.click(Harness.OK_X, Harness.MODAL_Y);
		assertEquals(11, h.robo().grid_cr_y);
		assertEquals(1, h.robo().stat_anz_died);
		assertEquals(0, h.robo().robo_money);
		assertFalse(h.robo().is_dead);
	}

	@Test
	void a_parachute_lets_the_robot_survive_a_long_fall() throws Exception {
		Harness h = Harness.started().playing(0, 0);
		h.robo().levels[Robo.LEVEL_PARA] = 1;
		h.robo().update_levels();
		h.frame();
		// Column 24 is open from 9 down to 1, so stepping left starts an 8-row fall, longer than
		// the 6 that killed above.
		h.shaft(24, 1, 9);
		h.set(25, 8, Field.FIELD_ROCK);
		h.shaft(25, 9, 9);
		h.put_robo(25, 9);
		h.key(Keys.LEFT);
		// Frames run inside the wait until the parachute can be opened.
		h.waitFor(() -> {
			h.frame();
			return h.robo().can_para();
		});
		// 2500,720 opens it; the robot lands at row 1 alive with none left.
		h.click(2500, 720);
		assertTrue(h.robo().para_use);
		assertTrue(h.sounds.contains("poof.ogg"));
		h.frames(6);
		assertEquals(1, h.robo().grid_cr_y);
		assertFalse(h.robo().is_dead);
		assertEquals(0, h.robo().count_parachute);
	}

	@Test
	void the_map_zooms_out_pans_and_closes() throws Exception {
		Harness h = Harness.started().playing(0, 0);
		// M zooms to 6; RIGHT pans the pivot 200; a drag of delta_x 10 moves it back left.
		h.key(Keys.M);
		assertTrue(h.game.show_map);
		assertEquals(6, h.game.cam_zoom_to);
		float x = h.game.cam_map_pivot.x;
		h.key(Keys.RIGHT);
		assertEquals(x + 200, h.game.cam_map_pivot.x);
		h.delta_x = 10;
		h.game.touchDragged(0, 0, 0);
		assertTrue(h.game.cam_map_pivot.x < x + 200);
		h.key(Keys.M);
		assertFalse(h.game.show_map);
		// 2450,1400 opens the map again and Escape closes it.
		h.click(2450, 1400);
		assertTrue(h.game.show_map);
		h.key(Keys.ESCAPE);
		assertFalse(h.game.show_map);
	}

	@Test
	void pause_stops_the_game_and_ok_brings_back_the_dialog() throws Exception {
		Harness h = Harness.started().new_game(0, 0);
		// P pauses over the tutorial question; OK resumes and shows the question again, and the
		// platform's pause() brings the pause modal back.
		h.key(Keys.P);
		assertTrue(h.game.game_pause);
		assertEquals("Game Paused\nResume?", h.says());
		h.click(Harness.OK_X, Harness.MODAL_Y);
		assertFalse(h.game.game_pause);
		assertEquals(RoboMinerGame.MODAL_START_TUTORIAL, h.game.current_modal_type);
		h.click(Harness.NO_X, Harness.MODAL_Y);
		h.game.pause();
		assertEquals(RoboMinerGame.MODAL_GAME_PAUSE, h.game.current_modal_type);
	}

	@Test
	void escape_closes_the_open_layers_then_quits_after_saving() throws Exception {
		Harness h = Harness.started().playing(0, 0);
		// Escape closes the map, leaves the NEW page, closes the menu, then asks to quit.
		h.key(Keys.M);
		h.key(Keys.ESCAPE);
		assertFalse(h.game.show_map);
		h.click(100, 1400);
		h.click(790, 720);
		h.key(Keys.ESCAPE);
		assertEquals(RoboMinerGame.MENU_PAGE_MAIN, h.game.menu_page);
		h.key(Keys.ESCAPE);
		assertFalse(h.game.show_menu);
		h.key(Keys.ESCAPE);
		assertEquals("Quit Game?", h.says());
		// The next game on the same dir loads 777, so quitting saved slot 0 first.
		h.robo().robo_money = 777;
		h.click(Harness.OK_X, Harness.MODAL_Y);
		h.waitFor(() -> h.exited);
		Harness again = new Harness(h.dir);
		again.prefs().putInteger("slot", 0).flush();
		again.create();
		assertEquals(777, again.robo().robo_money);

		Harness menu = Harness.started();
		// 672,432 on the main menu exits at once.
		menu.click(672, 432);
		assertTrue(menu.exited);
	}

	@Test
	void sounds_play_with_sounds_on_and_none_with_them_off() throws Exception {
		for (boolean on : new boolean[] { true, false }) {
			Harness h = new Harness();
			// The sound pref is stored before create; with it off, not one sound may play.
			h.prefs().putBoolean("sounds", on).flush();
			h.create().playing(0, 0);
			h.set(25, 10, Field.FIELD_MUD);
			h.key(Keys.DOWN);
			h.frames(1.5f);
			assertEquals(on, h.sounds.contains("jack.ogg"));
			assertEquals(on, h.sounds.contains("bam.ogg"));
			assertEquals(on, !h.sounds.isEmpty());
		}
	}
}
