package com.syvevia.robominer;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Vector3;
import com.syvevia.robominer.desktop.DesktopLauncher;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: runs RoboMinerGame headless as the desktop launcher joins it. GL, graphics, input
 * and audio are answered by proxies (a 1280x720 window, a fixed frame time, a settable pointer,
 * sounds recorded by name); saves and preferences go to a temporary folder.
 */
class Harness {
	static final float DELTA = 1 / 60f;

	final File dir;
	final File saves;
	final RoboMinerGame game;
	int pointer_x, pointer_y, delta_x, delta_y;
	boolean touched;
	final List<String> log = new ArrayList<>();
	final List<String> sounds = new ArrayList<>();
	volatile boolean exited;

	Harness() throws Exception {
		this(Files.createTempDirectory("robominer").toFile());
	}

	/** A game on dir whose create() has not run yet. */
	Harness(File dir) {
		this.dir = dir;
		saves = new File(dir, "saves");
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = -1;
		// headless preferences lie relative to the user's home
		Path home = Paths.get(System.getProperty("user.home")).toAbsolutePath();
		config.preferencesDirectory = home.relativize(new File(dir, "prefs").toPath().toAbsolutePath()).toString();
		HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {
		}, config) {
			@Override
			public void exit() {
				exited = true;
			}
		};
		app.setApplicationLogger(new ApplicationLogger() {
			public void log(String tag, String message) {
				log.add(tag + ": " + message);
			}

			public void log(String tag, String message, Throwable exception) {
				log(tag, message);
			}

			public void error(String tag, String message) {
				log(tag, message);
			}

			public void error(String tag, String message, Throwable exception) {
				log(tag, message);
			}

			public void debug(String tag, String message) {
			}

			public void debug(String tag, String message, Throwable exception) {
			}
		});
		GL20 gl = proxy(GL20.class, null);
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		Gdx.gl30 = null;
		Gdx.graphics = proxy(Graphics.class, m -> {
			switch (m.getName()) {
			case "getWidth": case "getBackBufferWidth": return 1280;
			case "getHeight": case "getBackBufferHeight": return 720;
			case "getDeltaTime": return DELTA;
			case "getGL20": return gl;
			default: return null;
			}
		});
		Gdx.input = proxy(Input.class, null);
		Gdx.audio = proxy(Audio.class, null);
		game = DesktopLauncher.game(saves);
	}

	interface Answer {
		Object get(Method m);
	}

	@SuppressWarnings("unchecked")
	<T> T proxy(Class<T> type, Answer answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			switch (m.getName()) {
			case "getX": return pointer_x;
			case "getY": return pointer_y;
			case "getDeltaX": return delta_x;
			case "getDeltaY": return delta_y;
			case "isTouched": return touched;
			case "newSound": return sound(((FileHandle) args[0]).name());
			default:
			}
			Object a = answer == null ? null : answer.get(m);
			if (a != null) return a;
			if (args != null) {
				for (Object arg : args) {
					if (arg instanceof IntBuffer) ((IntBuffer) arg).put(((IntBuffer) arg).position(), 1);
				}
			}
			Class<?> r = m.getReturnType();
			if (r == int.class) return 1;
			if (r == long.class) return 1L;
			if (r == float.class) return 0f;
			if (r == boolean.class) return false;
			if (r == String.class) return "";
			return null;
		});
	}

	Sound sound(String name) {
		return proxy(Sound.class, m -> {
			if (m.getName().equals("play") || m.getName().equals("loop")) sounds.add(name);
			return null;
		});
	}

	static Harness started() throws Exception {
		return new Harness().create();
	}

	Harness create() {
		game.create();
		frame();
		return this;
	}

	Preferences prefs() {
		return Gdx.app.getPreferences("state");
	}

	File slot_file(int slot) {
		return new File(saves, "slot" + slot + ".sav");
	}

	/** One render() frame, then waits out any save, load or generation it started. */
	void frame() {
		game.render();
		waitFor(() -> !game.game_loading);
	}

	void frames(float seconds) {
		for (float t = 0; t < seconds; t += DELTA) frame();
	}

	void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A click at UI units (twice the window's pixels, y upwards). */
	void click(int ux, int uy) {
		point(ux, uy);
		game.touchDown(pointer_x, pointer_y, 0, 0);
		game.touchUp(pointer_x, pointer_y, 0, 0);
		frame();
	}

	/** Press and hold at UI units for the given seconds, then release. */
	void hold(int ux, int uy, float seconds) {
		point(ux, uy);
		touched = true;
		game.touchDown(pointer_x, pointer_y, 0, 0);
		frames(seconds);
		touched = false;
		game.touchUp(pointer_x, pointer_y, 0, 0);
		frame();
	}

	void point(int ux, int uy) {
		pointer_x = ux / 2;
		pointer_y = 720 - uy / 2;
	}

	/** Where a field's drawing position plus dx, dy shows, in window pixels, y upwards. */
	Vector3 on_screen(Field f, int dx, int dy) {
		return game.cam.project(new Vector3(f.sx + dx, f.sy + dy, 0));
	}

	/** A click on the world, at a field's drawing position plus dx, dy. */
	void click_world(Field f, int dx, int dy) {
		Vector3 v = on_screen(f, dx, dy);
		click((int) v.x * 2, (int) v.y * 2);
	}

	/** Press and hold on the world, at a field's drawing position plus dx, dy. */
	void hold_world(Field f, int dx, int dy, float seconds) {
		Vector3 v = on_screen(f, dx, dy);
		hold((int) v.x * 2, (int) v.y * 2, seconds);
	}

	void key(int keycode) {
		game.keyDown(keycode);
		game.keyUp(keycode);
		frame();
	}

	/** The text in the menu's header line. */
	String menu_text() {
		StringBuilder sb = new StringBuilder();
		for (GlyphLayout layout : game.fnt_menu.getLayouts()) {
			for (GlyphLayout.GlyphRun run : layout.runs) {
				for (int i = 0; i < run.glyphs.size; i++) sb.append((char) run.glyphs.get(i).id);
			}
		}
		return sb.toString();
	}

	String says() {
		return game.robo.getText();
	}

	// ---- steps as a user takes them

	/** NEW, a slot, a difficulty, then No to the tutorial: a robot on a new level-1 mine. */
	Harness new_game(int slot, int difficulty) {
		click(790, 720);
		click(790 + 490 * slot, 770);
		click(790 + 490 * difficulty, 770);
		return this;
	}

	Harness playing(int slot, int difficulty) {
		new_game(slot, difficulty);
		click(NO_X, MODAL_Y);
		frames(0.5f);
		return this;
	}

	static final int OK_X = 1080, NO_X = 1480, MODAL_Y = 770;

	Robo robo() {
		return game.robo;
	}

	Grid grid() {
		return game.grid;
	}

	/** Every field of the grid. */
	static List<Field> fields(Grid g) {
		List<Field> all = new ArrayList<>();
		for (Field[] column : g.fields) all.addAll(Arrays.asList(column));
		return all;
	}

	Field field(int x, int y) {
		return game.grid.get(x, y);
	}

	Field robo_field(int dx, int dy) {
		return field(robo().grid_cr_x + dx, robo().grid_cr_y + dy);
	}

	/** Puts the robot on a field, as it would stand after walking there. */
	void put_robo(int x, int y) {
		robo().init(x, y, false);
		robo().energy_cur = robo().energy_max;
		frame();
	}

	/** Makes a field of the given kind, without ore or special. */
	Field set(int x, int y, byte type) {
		Field f = field(x, y);
		f.type = type;
		f.special = Field.SPECIAL_NONE;
		f.type_ore = 0;
		return f;
	}

	/** Empties the fields from x, y1 to x, y2 so the robot can stand or fall there. */
	void shaft(int x, int y1, int y2) {
		for (int y = y1; y <= y2; y++) set(x, y, Field.FIELD_EMPTY);
	}

	/** From (25, 10), below the surface, the robot steps left onto a field holding special. */
	void step_onto(byte special) {
		shaft(24, 10, 10);
		shaft(25, 10, 10);
		set(24, 9, Field.FIELD_ROCK);
		field(24, 10).special = special;
		put_robo(25, 10);
		key(Input.Keys.LEFT);
	}
}
