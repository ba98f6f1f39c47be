/*
 * Checks the game's rules through a Harness that starts the game and then drives the Grid, the
 * robot, DynamicBlocks and ParticlePool directly, or through key presses, frames and clicks. Most
 * tests set fields in place and then read back field types, flags and robot stats. The two
 * counting helpers scan every field that Harness.fields returns. The last test writes old-layout
 * save files before create() is called, because the game reads its save slots when it starts.
 */
package com.syvevia.robominer;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Input.Keys;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.ByteArrayInputStream;
import org.junit.jupiter.api.Test;

/** The rules that play rests on. */
class RulesTest {

	/**
	 * Counts the fields of one type across the whole grid, for example how many granite fields the
	 * generator placed.
	 */
	static long count(Grid g, byte type) {
		return Harness.fields(g).stream().filter(f -> f.type == type).count();
	}

	@Test
	void granite_comes_from_medium_on_and_lava_only_on_hard() throws Exception {
		Grid g = Harness.started().grid();
		// Each init call regenerates level 2 at the given difficulty, so every pair of counts
		// below belongs to that call alone.
		g.init(2, Grid.DIFFICULT_EASY);
		assertEquals(0, count(g, Field.FIELD_GRANITE));
		assertEquals(0, count(g, Field.FIELD_LAVA));
		g.init(2, Grid.DIFFICULT_MEDIUM);
		assertTrue(count(g, Field.FIELD_GRANITE) > 0);
		assertEquals(0, count(g, Field.FIELD_LAVA));
		g.init(2, Grid.DIFFICULT_HARD);
		assertTrue(count(g, Field.FIELD_GRANITE) > 0);
		assertTrue(count(g, Field.FIELD_LAVA) > 0);
		// Only a hard grid is checked for having exactly one diamond.
		assertEquals(1, count_diamonds(g));
	}

	static long count_diamonds(Grid g) {
		return Harness.fields(g).stream().filter(Field::has_diamond).count();
	}

	@Test
	void blasts_crack_granite_first_chain_through_lava_and_spare_walls_and_the_diamond() throws Exception {
		Harness h = Harness.started().playing(0, 0);
		Grid g = h.grid();
		Field granite = h.set(10, 5, Field.FIELD_GRANITE);
		// A granite field needs two blasts: the first leaves it as granite but diggable, and the
		// second empties it.
		g.explode_radius(10, 5, 1, false);
		assertEquals(Field.FIELD_GRANITE, granite.type);
		assertTrue(granite.canDig());
		g.explode_radius(10, 5, 1, false);
		assertEquals(Field.FIELD_EMPTY, granite.type);

		// A blast next to the corner leaves the fields at x 0 and y 0 as rock.
		g.explode_radius(1, 1, 1, false);
		assertEquals(Field.FIELD_ROCK, h.field(0, 1).type);
		assertEquals(Field.FIELD_ROCK, h.field(1, 0).type);

		h.set(30, 5, Field.FIELD_LAVA);
		h.set(31, 5, Field.FIELD_MUD);
		h.set(32, 5, Field.FIELD_MUD);
		h.set(29, 6, Field.FIELD_MUD).special = Field.SPECIAL_DIAMOND;
		h.field(28, 5).hasLadder = true;
		h.put_robo(28, 4);
		int bombed = h.robo().stat_anz_bombed;
		// The blast at (29,5) reaches the lava at (30,5), which explodes in turn and empties
		// (31,5) but not (32,5). The diamond at (29,6) survives, the ladder at (28,5) is lost, and
		// the robot at (28,4) dies.
		g.explode_radius(29, 5, 1, false);
		assertEquals(Field.FIELD_EMPTY, h.field(31, 5).type);
		assertEquals(Field.FIELD_MUD, h.field(32, 5).type);
		assertTrue(h.field(29, 6).has_diamond());
		assertFalse(h.field(28, 5).hasLadder);
		assertTrue(h.robo().is_dead);
		// The whole chain raises the robot's blast counter by at least 12.
		assertTrue(h.robo().stat_anz_bombed >= bombed + 12);
	}

	@Test
	void a_falling_robot_passes_pillars_stops_on_a_ladder_and_drops_the_diamond_when_it_dies() throws Exception {
		Harness h = Harness.started().playing(0, 0);
		h.shaft(40, 5, 9);
		h.set(41, 8, Field.FIELD_ROCK);
		h.shaft(41, 9, 9);
		h.set(40, 7, Field.FIELD_SUPPORT);
		h.field(40, 5).hasLadder = true;
		h.put_robo(41, 9);
		h.key(Keys.LEFT);
		// Falling lowers grid_cr_y. The robot moves to column 40, falls past the support at y 7,
		// and rests at y 6, just above the ladder at y 5.
		h.frames(2);
		assertEquals(6, h.robo().grid_cr_y);
		assertFalse(h.robo().is_dead);

		h.field(40, 5).hasLadder = false;
		h.shaft(40, 2, 5);
		h.set(40, 1, Field.FIELD_ROCK);
		h.robo().has_diamond = true;
		// checkFalling is called by hand because the ladder is cleared directly on the field. The
		// robot then drops from y 6 to y 2, where it rests on the rock at y 1, and the fall kills
		// it.
		h.robo().checkFalling();
		h.frames(2);
		assertTrue(h.robo().is_dead);
		assertTrue(h.sounds.contains("scream.ogg"));
		// When the robot dies, its diamond is left on the field where it died.
		assertTrue(h.field(40, 2).has_diamond());
		assertFalse(h.robo().has_diamond);
	}

	@Test
	void dynamic_blocks_hold_each_field_once() {
		DynamicBlocks d = new DynamicBlocks();
		Field a = new Field((short) 1, (short) 5), b = new Field((short) 1, (short) 3), c = new Field((short) 1, (short) 7);
		assertTrue(d.add(a));
		// Adding the same field twice is refused, so the walk below counts 3 fields.
		assertFalse(d.add(a));
		assertTrue(d.add(b));
		assertTrue(d.add(c));
		int n = 0;
		for (Field f = d.first; f != null; f = f.next) n++;
		assertEquals(3, n);
		d.remove(b);
		assertFalse(b.is_dynamic);
		Field e = new Field((short) 1, (short) 4);
		// replace puts e where a was, so e is first and links to c. remove returns the field that
		// followed the removed one.
		assertSame(e, d.replace(a, e));
		assertSame(e, d.first);
		assertSame(c, e.next);
		assertFalse(a.is_dynamic);
		assertSame(c, d.remove(e));
		d.remove(c);
		assertFalse(d.hasItems());
		assertNull(d.first);

		d.add(a);
		d.add(b);
		// clear also resets is_dynamic, which lets b be added again.
		d.clear();
		assertFalse(d.hasItems());
		assertFalse(a.is_dynamic);
		assertTrue(d.add(b));

		d.add_explode(a);
		// Adding the same field to the explode list twice does not link it to itself.
		d.add_explode(a);
		assertNull(a.explode_next);
		d.clear_explode();
		assertFalse(a.is_exploding);
		assertNull(d.exploding);
	}

	@Test
	void dynamic_blocks_save_falling_and_exploding_fields() throws Exception {
		DynamicBlocks d = new DynamicBlocks();
		Field a = new Field((short) 2, (short) 5);
		a.displacement = 64;
		d.add(a);
		d.add_explode(new Field((short) 3, (short) 6));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		d.save(new DataOutputStream(bytes));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// The expected layout is the count of falling fields, then each field's x, y, displacement
		// and one flag, then the count of exploding fields and each one's x and y.
		assertEquals(1, in.readInt());
		assertEquals(2, in.readInt());
		assertEquals(5, in.readInt());
		assertEquals(64f, in.readFloat());
		in.readBoolean();
		assertEquals(1, in.readInt());
		assertEquals(3, in.readInt());
		assertEquals(6, in.readInt());
	}

	/**
	 * Counts the particles by walking the pool_next chain.
	 */
	static int size(ParticlePool p) {
		int n = 0;
		for (Particle f = p.first; f != null; f = f.pool_next) n++;
		return n;
	}

	@Test
	void the_particle_pool_grows_when_all_are_used_and_reuses_freed_ones() {
		ParticlePool p = new ParticlePool(2);
		Field f = new Field((short) 2, (short) 2);
		p.addExplosion(f);
		// One explosion needs 9 particles, so a pool made with 2 grows to 9.
		assertEquals(9, size(p));
		p.clear();
		p.addExplosion(f);
		// After clear, the second explosion reuses the 9 particles instead of growing the pool.
		assertEquals(9, size(p));
		assertTrue(p.first.pool_used && p.last.pool_used);
		p.addExplosion(f);
		// With all 9 in use, a third explosion grows the chain to 18.
		assertEquals(18, size(p));
		assertEquals(Field.FIELD_MUD, p.first.type);
	}

	@Test
	void old_save_versions_load_with_their_own_layout() throws Exception {
		Harness h = new Harness();
		h.saves.mkdirs();
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(h.slot_file(0)))) {
			// Version 12 comes first, then the saved level 3.
			o.writeInt(12);
			o.writeInt(3);
			o.writeInt(0);
			o.writeFloat(0);
			o.writeFloat(0);
			o.writeFloat(0);
			o.writeInt(0);
			o.writeBoolean(false);
			o.writeInt(0);
			// grid before version 13: sizes and bytes as ints, no difficulty, one combined list
			o.writeInt(3);
			o.writeInt(4);
			o.writeInt(5);
			o.writeBoolean(false);
			for (int x = 0; x < 4; x++) {
				for (int y = 0; y < 5; y++) {
					o.writeInt(y == 4 ? Field.FIELD_EMPTY : Field.FIELD_ROCK);
					o.writeInt(0);
					o.writeFloat(1);
					o.writeBoolean(false);
					o.writeInt(0);
					o.writeFloat(0);
					o.writeBoolean(true);
				}
			}
			o.writeInt(0);
			// robot of version 12
			o.writeFloat(0);
			o.writeFloat(0);
			o.writeInt(7);
			o.writeInt(4);
			o.writeInt(9);
			o.writeInt(0);
			o.writeBoolean(false);
			o.writeBoolean(false);
			o.writeInt(0);
			o.writeInt(0);
			o.writeBoolean(false);
			o.writeInt(1);
			o.writeInt(0);
			o.writeBoolean(false);
			o.writeBoolean(false);
			o.writeFloat(100);
			o.writeInt(2);
			o.writeInt(4);
			o.writeInt(0);
			o.writeBoolean(true);
			o.writeFloat(0);
			o.writeInt(4321);
			o.writeInt(0);
			for (int i = 0; i < 5; i++) o.writeInt(i);
			o.writeInt(5);
			for (int i = 0; i < 5; i++) o.writeInt(i == Robo.LEVEL_DRILL ? 2 : 0);
			o.writeInt(3);
			for (int i = 0; i < 3; i++) o.writeInt(1);
			o.writeInt(19);
			for (int i = 0; i < 19; i++) o.writeBoolean(false);
		}
		// Slot 1 holds a shorter file that starts with 7. The test expects that slot to count as
		// present, with level 0.
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(h.slot_file(1)))) {
			o.writeInt(7);
			o.writeBoolean(false);
			o.writeBoolean(false);
			o.writeInt(0);
		}
		h.create();
		assertEquals(3, h.game.level_slot[0]);
		assertTrue(h.game.has_slot[1]);
		assertEquals(0, h.game.level_slot[1]);
		// After these two clicks the menu is closed and the slot-0 game is loaded, which the
		// asserts below check.
		h.click(1280, 720);
		h.click(790, 720);
		assertFalse(h.game.show_menu);
		assertEquals(3, h.grid().getCurrentLevel());
		// The version-12 layout stores no difficulty, yet the loaded grid is expected to report
		// hard.
		assertEquals(Grid.DIFFICULT_HARD, h.grid().difficulty);
		assertEquals(4, h.grid().sx);
		assertEquals(Field.FIELD_ROCK, h.field(3, 2).type);
		// Exactly one diamond is expected on the loaded grid.
		assertEquals(1, count_diamonds(h.grid()));
		assertEquals(4321, h.robo().robo_money);
		assertEquals(2, h.robo().levels[Robo.LEVEL_DRILL]);
		assertEquals(3, h.robo().items_in_inventory);
		assertEquals(4, h.robo().stat_fields_digged);
		assertEquals(2, h.robo().grid_cr_x);
	}
}
