/*
 * Runs a libGDX mining game and also acts as its input processor. create() loads the atlas, sounds
 * and fonts, links Grid and Robo, and restores the last slot. render() then drives each frame.
 * Input callbacks only set flags or change shared state: touches are queued as touch_down and
 * touch_up and handled at the start of render(), so that all state changes happen on the render
 * thread. New games, new levels, loads and saves run on worker threads, bracketed by
 * start_loading() and end_loading(). While game_loading is set, render() draws only a loading
 * scene and the input handlers return early. A set of shared flags decides which layer draws and
 * which layer gets taps: show_releaseinfo, show_menu, current_modal_type, show_inventory,
 * show_shop, show_map and tutorial. The settings, last slot, highest level and release marker are
 * kept in the "state" preferences.
 */
package com.syvevia.robominer;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Implements both listener interfaces on purpose: create() registers this object with
 * Gdx.input.setInputProcessor(this), so one object gets the lifecycle calls, the key events and
 * the touch events, and all of them share the fields below.
 */
public class RoboMinerGame implements ApplicationListener, InputProcessor {
	public static final String GAME_VERSION = "v1.6.0";
	public static final boolean is_dev_active = false;
	
	/**
	 * create() compares this with the stored "release" preference and shows the release notes when
	 * the stored value is lower, then stores this value. SAVE_VERSION is set equal to it, so it is
	 * also the first int of every save written.
	 */
	static final int RELEASE_MAGIC_NUMBER = 15;
	
	/**
	 * Page ids kept in menu_page. render() and process_input_menu() branch on them, and render()
	 * also uses menu_page as the row index into Texts.menu_page_texts, so each id needs a row
	 * there.
	 */
	static final int MENU_PAGE_MAIN = 0;
	static final int MENU_PAGE_NEW = 1;
	static final int MENU_PAGE_LOAD = 2;
	static final int MENU_PAGE_SAVE = 3;
	static final int MENU_PAGE_LEVL = 4;
	static final int MENU_PAGE_SETTINGS = 5;
	static final int MENU_PAGE_STATS = 6;
	static final int MENU_PAGE_DIFFI = 7;
	
	/**
	 * Seconds between repeated steps while an arrow key is held on desktop. keyDown sets key_tick
	 * to this, render() counts it down, and the held-key repeat moves only once key_tick has
	 * reached zero.
	 */
	static final float max_key_tick = 0.15f;
	
	/**
	 * Dialog ids held in current_modal_type. modal() chooses the spoken text and whether a cancel
	 * button shows, and processModalResult() acts on the answer. MODAL_NONE (0) means no dialog,
	 * so code tests current_modal_type > MODAL_NONE to see whether one is open.
	 */
	static final int MODAL_NONE = 0;
	static final int MODAL_GET_NEW_ROBOT = 1;
	static final int MODAL_START_TUTORIAL = 2;
	static final int MODAL_TUTORIAL_NEXTPART = 3;
	
	/**
	 * Chosen before MENU_PAGE_DIFFI opens. SelectDiffi() reads it to decide whether the chosen
	 * difficulty starts a fresh game or regenerates the current level.
	 */
	static final int NEXTACTION_NONE = 0;
	static final int NEXTACTION_NEWGAME = 1;
	static final int NEXTACTION_RESTART = 2;
	
	static final int MODAL_DIAMOND_CARRIED = 5;
	static final int MODAL_DIAMOND_CARRIED2 = 6;
	static final int MODAL_DIAMOND_CARRIED3 = 7;
	
	static final int MODAL_RESTART_MINE = 8;
	static final int MODAL_RESTART_GAME = 9;
	
	static final int MODAL_GAME_SAVED = 10;
	
	static final int MODAL_GAME_EXIT = 11;
	static final int MODAL_GAME_PAUSE = 12;
	
	static final int MODAL_GAME_DELETE_SLOT1 = 13;
	static final int MODAL_GAME_DELETE_SLOT2 = 14;
	static final int MODAL_GAME_DELETE_SLOT3 = 15;
	
	/**
	 * Result codes used only inside do_load's worker thread, to pick which menu message to show
	 * after the read.
	 */
	static final int LOAD_OK = 0;
	static final int LOAD_NOFILE = 1;
	static final int LOAD_READERROR = 2;
	static final int LOAD_NOHANDLER = 3;
	
	/**
	 * Reset value for interstitial_counter. interstitial() asks the refresher for an interstitial
	 * only while the counter is at or below zero.
	 */
	static final float interstitial_frequency = 150.0f;
	/**
	 * 300 seconds. banner_hide_clicked() and show_self_ads(true) load reactivate_ad_timer with
	 * this, and render() calls refresher.update_ad() once when the timer runs out.
	 */
	static final float reactivate_in_seconds = 60 * 5;
	
	static final int ad_showtime = 10;
	
	
	SpriteBatch batch;
	Grid grid;
	Robo robo;
	TextureRegion reg_battery;
	TextureRegion reg_bar;
	TextureRegion reg_map;
	TextureRegion reg_cl;
	TextureRegion reg_no;
	TextureRegion reg_ok;
	TextureRegion reg_arrow;
	TextureRegion reg_bil;
	TextureRegion reg_down;
	TextureRegion reg_tools1;
	TextureRegion reg_tools3;
	TextureRegion reg_ufo;
	TextureRegion reg_sav;
	TextureRegion reg_pil;
	TextureRegion reg_lad;
	TextureRegion reg_cfg;
	TextureRegion reg_rect;
	TextureRegion reg_stat;
	TextureRegion reg_nxt;
	TextureRegion reg_buy;
	TextureRegion reg_exit;
	TextureRegion reg_cut;
	TextureRegion reg_black;
	
	
	BitmapFont fnt;
	Bubble bubble;
	NinePatch patch;
	NinePatch patch_menu;
	OrthographicCamera cam, cam_ui;
	
	float interstitial_counter = interstitial_frequency;
	int vibro_pattern_idx = 0;
	
	Button but_config;
	Button but_restart, but_slot1, but_slot2, but_slot3, but_sound, but_rumble, but_privacy, but_stat;
	Button but_ok, but_cancel, but_exit;
	Button but_left, but_right, but_sell, but_buy;
	
	
	Texture texture;
	Texture texture_ads;
	
	Sound snd_jackhammer;
	Sound snd_rumble;
	Sound snd_impact;
	Sound snd_bam;
	Sound snd_click;
	Sound snd_cash;
	Sound snd_scream;
	Sound snd_boom;
	Sound snd_fuse;
	Sound snd_poof;
	Sound snd_scan;
	
	/**
	 * One icon per upgrade page. render() indexes it with shop_page only when shop_page <
	 * Robo.LEVEL_MAX; the item pages use grid.reg_items instead.
	 */
	TextureRegion[] reg_shop = new TextureRegion[SHOP_ITEMS];
	/**
	 * Three caches built on fnt in create(). fnt_menu holds the rotating header text set through
	 * setMenuText(), and fnt_ads holds the self-ad label set in render(). The laid-out widths of
	 * fnt_menu and fnt_ads size the label backgrounds and the ad tap zone.
	 */
	BitmapFontCache fnt_cache = null;
	BitmapFontCache fnt_menu = null;
	BitmapFontCache fnt_ads = null;
	String fnt_text = "";
	String text_to_show = "";
	/**
	 * Formats the clock that render() draws in the lower-left box while the menu is open.
	 */
	DateFormat datfmt = new SimpleDateFormat("HH:mm");
	int banner_height = 0;
	int min_width = 800;
	int min_height = 600;
	/**
	 * ufo_to is the target and ufo_cr the drawn position. render() moves ufo_cr a tenth of the way
	 * toward ufo_to each frame.
	 */
	Vector2 ufo_to = new Vector2();
	Vector2 ufo_cr = new Vector2();
	
	/**
	 * -1 means no game is running. create() restores it from the "slot" preference and do_load()
	 * sets it after a good read. The menu layout, the exit flow and whether the world is drawn all
	 * depend on whether it is >= 0.
	 */
	int current_slot_used = -1;
	
	public boolean is_desktop = false;
	public boolean is_demo = false;
	/**
	 * When this equals 5, render() skips the ad reactivation countdown and interstitial() does
	 * nothing.
	 */
	public short adfree_passtru = 0;
	
	/**
	 * Set by touchDown() and touchUp() and cleared in render() after mytouchDown() or myTouchUp()
	 * has run, so the real touch handling reads Gdx.input's position on the render thread.
	 */
	private boolean touch_down = false;
	private boolean touch_up = false;
	float key_tick = 0.0f;
	
	int release_info_page = 0;

	public RoboMinerGame() {
		super();
	}

	/**
	 * Desktop entry point: it forces English as the fallback language, turns the self ad off and
	 * stores the save handler. The no-argument constructor leaves save_handler null and is_desktop
	 * false, and save_handler stays public so that it can be set afterwards.
	 */
	public RoboMinerGame(SaveGameHandler save_handler_) {
		super();
		this.is_desktop = true;
		this.setDefaultLanguage("en");
		// show_self_ad starts as true, so this call really switches it off, which also loads
		// ad_refresh_seconds.
		this.show_self_ads(false);
		
		save_handler = save_handler_;
		
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
	
	public void ResetInterstitialCounter() {
		interstitial_counter = interstitial_frequency;
	}
	
	
	private boolean show_self_ad = true;
	public float reactivate_ad_timer = 0.0f;
	public AdRefresher refresher = null;
	/**
	 * Turns the self ad back on and restarts the five-minute reactivation timer. The robot check
	 * lets this run before create() has built the robot.
	 */
	public void banner_hide_clicked() {
		reactivate_ad_timer = reactivate_in_seconds;
		show_self_ad = true;
		if (robo != null) {
			robo.fade_text(Texts.AD_SCARED);
		}
	}
	
	/**
	 * Returns at once when the state is unchanged, so the timers reset only on a real switch.
	 * Setting ad_switch_seconds to 10 makes render() set the ad text on the very next frame,
	 * because it updates the text once the counter is >= 10.
	 */
	public void show_self_ads(boolean show) {
		if (show == this.show_self_ad) {
			return;
		}
		this.show_self_ad = show;
		if (show) {
			ad_switch_seconds = 10.0f;
			reactivate_ad_timer = reactivate_in_seconds;
		} else {
			ad_refresh_seconds = AD_REFRESH_RATE;
		}
		
	}
	
	private int current_selected_nextaction = 0;
		
	int ad_cur_index = 0;
	int ad_cur_index2 = 0;
	/**
	 * Start at 10 for the same reason: the first frame that shows the ad or the loading tips sets
	 * their text at once.
	 */
	float ad_switch_seconds = 10.0f;
	float ad_switch_seconds2 = 10.0f;
	
	private String default_language = "en";
	/**
	 * Keeps any tag that starts with "de" in any case, so "de_AT" stays as given and "fr" becomes
	 * "en". create() uses it only when the "language" preference is absent.
	 */
	public void setDefaultLanguage(String lang) {
		if (lang.toLowerCase().startsWith("de")) default_language = lang;
		else default_language = "en";
	}
	
	/**
	 * Uses the same prefix test as setDefaultLanguage(), but switches the Texts tables instead of
	 * storing the tag.
	 */
	private void setLanguage(String lang) {
    	if (lang.toLowerCase().startsWith("de")) {
    		Texts.setGerman();
		} else {
			Texts.setDefault();
		}
    }
	
	/**
	 * Labels drawn above the three slot buttons; create() replaces them with numbered slot names
	 * on desktop.
	 */
	String SLOT1 = "PHONE";
	String SLOT2 = "SD CARD";
	String SLOT3 = "SD CARD";
	

	/**
	 * While set, render() draws only the farewell screen, and any key or touch exits the app.
	 */
	boolean full_close = false;
	
	@Override
	public boolean keyDown(int keycode) {
		// While a worker thread holds game_loading, keys are dropped entirely, so nothing here
		// changes the state that the worker is filling.
		if (game_loading) return true;
		
		if (full_close) {
			Gdx.app.exit();
			return true;
		}
		
		// Any key cancels autorun, a pending long press and a pending ignored release, so a key
		// never combines with an earlier touch gesture.
		tmp_autorun_x = autorun_x = 0;
		tmp_autorun_y = autorun_y = 0;
		touch_time = 0;
		ignore_touch_up = false;
		
		if (keycode == Keys.P) {
			do_pause();
		} else if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
			if (show_menu && menu_page != MENU_PAGE_MAIN) {
				open_menu();
			} else
			if (!show_menu) {
				if (show_inventory) { show_inventory = false; return true; }
				if (show_shop) { 
					show_shop = false; 
					return true; 
				}
				if (show_map) {
					show_map(false);
					return true;
				}
				// When the quit prompt is already open, another Back press leaves it as it is
				// instead of asking again.
				if (current_modal_type == MODAL_GAME_EXIT) return true;
				if (current_modal_type != MODAL_NONE) { 
					if(show_cancel_button) processModalResult(false); 
					return true; 
				}
				modal(MODAL_GAME_EXIT);
				return true;
			} else {
				if (current_slot_used >= 0) {
					show_menu = false;
				} else {
					do_exit_screen();
				}
			}
			return false;
		} else if(keycode == Keys.MENU) {
			open_menu();
			return true;
		}
		
		// Keys that Back and Menu did not consume are routed by the open layer. On the map, arrows
		// pan the pivot by 100 units times display_scale. In the shop they turn pages. In the
		// inventory, Enter uses the item. Otherwise they move the robot.
		if (show_map) {
			if (keycode == Keys.DPAD_LEFT || keycode == Keys.LEFT) cam_map_pivot.x -= 100 * display_scale;
			if (keycode == Keys.DPAD_RIGHT || keycode == Keys.RIGHT) cam_map_pivot.x += 100 * display_scale;
			if (keycode == Keys.DPAD_UP || keycode == Keys.UP) cam_map_pivot.y += 100 * display_scale;
			if (keycode == Keys.DPAD_DOWN || keycode == Keys.DOWN) cam_map_pivot.y -= 100 * display_scale;
			
			if (keycode == Keys.M || keycode == Keys.ESCAPE || keycode == Keys.DEL) {
				show_map(false);
			}
			
		} else if (show_shop) {
			
			if (keycode == Keys.DPAD_LEFT || keycode == Keys.LEFT) shop_page--;
			if (keycode == Keys.DPAD_RIGHT || keycode == Keys.RIGHT) shop_page++;
			// Pages wrap within 0..SHOP_ITEMS + 1, which is 0..7: left from page 0 goes to page 7,
			// and right from page 7 goes to page 0.
			if (shop_page < 0) shop_page = SHOP_ITEMS + 1;
			if (shop_page > SHOP_ITEMS + 1) shop_page = 0;
			
		} else if(show_inventory) {
			if (keycode == Keys.ENTER) {
				if (robo.inventory[inventory_item] > 0) {
					show_inventory = false;
					place_item(inventory_item);
				}
			}
		} else if (!show_menu) {
			
			
			// Each press moves one step at once and loads key_tick, so render()'s held-key repeat
			// waits max_key_tick (0.15 s) before the second step.
			if (keycode == Keys.DPAD_LEFT || keycode == Keys.LEFT) { moveRobo(-1, 0); key_tick = max_key_tick; }
			if (keycode == Keys.DPAD_RIGHT || keycode == Keys.RIGHT) { moveRobo(1, 0); key_tick = max_key_tick; }
			if (keycode == Keys.DPAD_UP || keycode == Keys.UP) { moveRobo(0, 1); key_tick = max_key_tick; }
			if (keycode == Keys.DPAD_DOWN || keycode == Keys.DOWN) { moveRobo(0, -1); key_tick = max_key_tick; }
			
			if (keycode == Keys.SPACE || keycode == Keys.DPAD_CENTER) {
				place_support();
			}
			
			
			if (keycode == Keys.M) show_map(true);
			if (keycode == Keys.I) OpenInventory();
		
			// Desktop shortcuts 1, 2 and 3 use DYN1, DYN2 or SCAN directly, but only when at least
			// one of that item is held.
			if (this.is_desktop) {
				if (keycode == Keys.NUM_1 && robo.inventory[Grid.ITEM_DYN1] > 0) place_item((byte) Grid.ITEM_DYN1);
				if (keycode == Keys.NUM_2 && robo.inventory[Grid.ITEM_DYN2] > 0) place_item((byte) Grid.ITEM_DYN2);
				if (keycode == Keys.NUM_3 && robo.inventory[Grid.ITEM_SCAN] > 0) place_item((byte) Grid.ITEM_SCAN);
			}
			
			
			
		}
		
		return false;
	}
	
	

	@Override
	public boolean keyUp(int keycode) {
		// Releasing an arrow clears the repeat delay, so the next press or hold can move without
		// waiting out the old tick.
		if (	keycode == Keys.DPAD_LEFT || keycode == Keys.LEFT
			||	keycode == Keys.DPAD_RIGHT || keycode == Keys.RIGHT
			||	keycode == Keys.DPAD_UP || keycode == Keys.UP
			||	keycode == Keys.DPAD_DOWN || keycode == Keys.DOWN
		) {
			key_tick = 0.0f;
		}
		return false;
	}
	
	

	@Override
	public boolean keyTyped(char character) {
		return false;
	}
	
	

	boolean show_map = false;
	/**
	 * Opening the map sets the zoom target to three times the base scale; closing it restores the
	 * base scale, and render() eases toward the target. Both branches reset the pivot to the
	 * robot, so panning always starts from the robot.
	 */
	private void show_map(boolean show) {
		show_map = show;
		if (show) {
			cam_zoom_to = display_scale * 3;
			cam_map_pivot.set(robo.robo_pos_cr);
		} else {
			cam_zoom_to = display_scale;
			cam_map_pivot.set(robo.robo_pos_cr);
		}
	}
	
	/**
	 * Also called from the pause() lifecycle callback. It drops any gesture in progress and closes
	 * the menu, shop, inventory and release notes, so the pause dialog is the only layer shown. It
	 * does nothing further when already paused, so the dialog backup is not overwritten with the
	 * pause dialog itself.
	 */
	private void do_pause() {
		touch_time = 0;
		tmp_autorun_x = autorun_x = 0;
		tmp_autorun_y = autorun_y = 0;
		ignore_touch_up = false;
		
		if (current_modal_type != MODAL_GAME_PAUSE) {
			show_menu = show_shop = show_inventory = show_releaseinfo = false;
			modal(MODAL_GAME_PAUSE);
		}
	}

	private void place_item(byte item) {
		
		if (item == Grid.ITEM_SCAN) {
			
			if (use_sounds) {
				snd_scan.play();
			}
			
			grid.start_diamond_scan();
			// Scan time grows with the sensor level: level 10 gives 5 + 10 * 0.1 = 6 s.
			robo.scan_time = 5.0f + robo.levels[Robo.LEVEL_SENSORS] * 0.1f;
			robo.inventory[item]--;
			robo.items_in_inventory--;
		} else {
			// Dynamite is used up only if the grid accepted the placement.
			if (grid.place_item(item, robo.grid_cr_x, robo.grid_cr_y)) {

				// Only the two dynamite kinds play the fuse sound and warn the player to run;
				// other items placed through the grid are consumed silently.
				if (item == Grid.ITEM_DYN1 || item == Grid.ITEM_DYN2) {
					if (use_sounds) snd_fuse.play();
					robo.fade_text(Texts.ROBO_RUN);
				}


				robo.inventory[item]--;
				robo.items_in_inventory--;
			}
		}
	}
	
	
	
	/**
	 * Standing on a support picks it up if there is room. Otherwise an empty field becomes a
	 * support when the fields above and below exist and the one below canSupportUpon(). Afterwards
	 * grid.recheckFalling() reevaluates what may fall.
	 */
	private void place_support() {
		Field field = grid.get(robo.grid_cr_x, robo.grid_cr_y);
		if (field != null) {
			
			if (field.type == Field.FIELD_SUPPORT) {
				//pickup
				if (robo.count_support < robo.max_support) {
					field.setType(Field.FIELD_EMPTY);
					robo.count_support++;
					grid.remove_support(field.gx, field.gy);
				} else {
					robo.fade_text(Texts.NO_PICKUP);
				}
				return;
			}
			
			// Reached only when the field was not a support, so picking one up works even with
			// zero supports carried.
			if (robo.count_support <= 0) {
				robo.fade_text(Texts.ROBO_NO_SUPPORT);
				return;
			}
			if (field.type == Field.FIELD_EMPTY) {
				Field top = grid.get(field.gx, field.gy + 1);
				Field bottom = grid.get(field.gx, field.gy - 1);
				
				// If either neighbour lookup returns null, nothing is placed and no message is
				// shown.
				if (top != null && bottom != null) {
					if (bottom.canSupportUpon()) {
						if (use_sounds) {
							snd_click.play();
						}
						field.setType(Field.FIELD_SUPPORT);
						grid.recheckFalling();
						robo.count_support--;
					} else {
						robo.fade_text(Texts.ROBO_CANNOT_SUPPORT);
					}
				}
			}
			// Runs also right after a successful placement, so using the last support shows
			// ROBO_LAST_SUPPORT at once.
			if (robo.count_support <= 0) {
				robo.fade_text(Texts.ROBO_LAST_SUPPORT);
			}
		}
	}

	/**
	 * save() writes this first, and load() passes the version it reads to grid.load() and
	 * robo.load(), which lets them read older layouts.
	 */
	static final int SAVE_VERSION = RELEASE_MAGIC_NUMBER;

	/**
	 * cam_vec is already in UI coordinates. The left 160 units turn back a page and the right 160
	 * turn forward, clamped to the page range. The band from width-320 to width-192 matches where
	 * render() draws reg_ok and closes the notes. With width 1600: x < 160 goes back, x > 1440
	 * goes forward, and 1280..1408 closes.
	 */
	private void process_input_release() {
		if (cam_vec.x < 160) {
			release_info_page--;
			if (release_info_page < 0) {
				release_info_page = 0;
			}
			return;
		}
		if (cam_vec.x > current_width - 160) {
			release_info_page++;
			if (release_info_page > Texts.RELEASE_INFO.length - 1) {
				release_info_page = Texts.RELEASE_INFO.length - 1;
			}
			return;
		}
		if (cam_vec.x > current_width -320 && cam_vec.x < current_width - 192) {
			show_releaseinfo = false;
		}
	}

	/**
	 * i is the difficulty index 0..2, taken from the three slot buttons on MENU_PAGE_DIFFI. A new
	 * game is generated and saved by start_new() on a worker thread. A restart drops unsold money
	 * and any carried diamond, revives a dead robot, regenerates the same level number with the
	 * new difficulty and puts the robot back at the top centre, all on the render thread.
	 */
	private void SelectDiffi(int i) {
		if (current_selected_nextaction == NEXTACTION_NEWGAME) {
			start_new(i);
		} else if (current_selected_nextaction == NEXTACTION_RESTART) {
			robo.robo_money_unsold = 0;
			robo.has_diamond = false;
			if (robo.is_dead) {
				robo.reset_to_top((grid.sx / 2), grid.getTop());
			}
			grid.init(grid.getCurrentLevel(), i);
			robo.init((grid.sx / 2), grid.getTop(), false);
			
		}
		show_menu = false;
	}

	/**
	 * Sets current_slot_used before the difficulty is chosen, so the save in start_new() goes to
	 * this slot. Slots 1 and 2 are used only with an SD card or on desktop; otherwise the tap does
	 * nothing.
	 */
	private void SelectNew(int slot) {
		if (has_slot[slot]) {
			//has already a robo
			setMenuText("Please choose an empty slot!");
			// Setting the counter to 0 keeps the message on screen for the full 3 seconds before
			// render()'s rotation replaces it.
			menu_text_switch_counter = 0.0f;
			return;
		}
		if (slot == 0 || has_sd || is_desktop) {
			
			current_slot_used = slot;
			current_selected_nextaction = NEXTACTION_NEWGAME;
			menu_page = MENU_PAGE_DIFFI;
		}

	}

	/**
	 * Loads only slots that check_slots() marked as occupied. Without SD on mobile, slots 1 and 2
	 * ignore the tap without a message.
	 */
	private void SelectLoad(int slot) {
		if (slot == 0 || has_sd || is_desktop) {
			if (has_slot[slot]) {
				do_load(slot);
				return;
			} else {
				setMenuText("This slot is empty!");
				menu_text_switch_counter = 0.0f;
				return;
			}

		}
	}

	/**
	 * Writes over the chosen slot whether it is occupied or not, then closes the menu while the
	 * save runs.
	 */
	private void SelectSave(int slot) {
		if (slot == 0 || has_sd || is_desktop) {
			do_save(slot);
			show_menu = false;
		}
	}

	/**
	 * myTouchUp() has already put the tap into UI coordinates in cam_vec. On each page the first
	 * button that reports a press acts and returns. Page changes reset menu_text_index to -1 and
	 * the counter to 10, so the new page's first header text shows on the next frame.
	 */
	private void process_input_menu() {
		if (menu_page == MENU_PAGE_MAIN) {
			if (but_config.Pressed(cam_vec)) {
				menu_page = MENU_PAGE_SETTINGS;
				menu_text_index = -1;
				menu_text_switch_counter = 10.0f;
				return;
			}
			if (but_stat.Pressed(cam_vec)) {
				robo.prepare_stats();
				menu_page = MENU_PAGE_STATS;
				menu_text_index = -1;
				menu_text_switch_counter = 10.0f;
				return;
			}

			if (but_exit.Pressed(cam_vec)) {
				if (current_slot_used >= 0) {
					modal(MODAL_GAME_EXIT);
					show_menu = false;
				} else {
					close_app();
				}
				return;
			}

			if (current_slot_used >= 0) {
				if (but_ok.Pressed(cam_vec)) {
					show_menu = false;
					return;
				}
			}

			if (but_slot1.Pressed(cam_vec)) {
				check_slots();
				// The demo skips the slot and difficulty pages: it starts in slot 0 with
				// difficulty index 2.
				if (is_demo) {
					SelectNew(0);
					SelectDiffi(2);
					return;
				}
				menu_page = MENU_PAGE_NEW;
				menu_text_index = -1;
				menu_text_switch_counter = 10.0f;
				return;
			}
			// Load opens only when check_slots() finds at least one save, Save only with a running
			// game, and Restart only with a running game. Restart goes through the difficulty page
			// with NEXTACTION_RESTART.
			if (but_slot2.Pressed(cam_vec) && !is_demo) {
				check_slots();
				if (has_slot[0] || has_slot[1] || has_slot[2]) {
					menu_page = MENU_PAGE_LOAD;
					menu_text_index = -1;
					menu_text_switch_counter = 10.0f;

					return;
				}
			} else if (but_slot3.Pressed(cam_vec) && !is_demo) {
				if (current_slot_used >= 0) {
					check_slots();
					menu_page = MENU_PAGE_SAVE;
					menu_text_index = -1;
					menu_text_switch_counter = 10.0f;

					return;
				}
			} else if (current_slot_used >= 0 && but_restart.Pressed(cam_vec) && !is_demo) {
				current_selected_nextaction = NEXTACTION_RESTART;
				menu_page = MENU_PAGE_DIFFI;
				return;
			}

			return;
		}
		if (menu_page == MENU_PAGE_SETTINGS) {
			if (but_restart.Pressed(cam_vec)) {
				Texts.switchLanguage();
				return;
			}
			if (but_ok.Pressed(cam_vec)) {
				menu_page = MENU_PAGE_MAIN;
				menu_text_index = -1;
				menu_text_switch_counter = 10.0f;
				return;
			}

			if (but_sound.Pressed(cam_vec)) {
				// The toggle is saved to the "state" preferences at once, and the icon is swapped
				// to match, so create() restores the same icon on the next start.
				use_sounds = !use_sounds;
				Preferences prefs = Gdx.app.getPreferences("state");
				prefs.putBoolean("sounds", use_sounds);
				prefs.flush();

				if (use_sounds) {
					but_sound.Set(reg_ok, 128, 128);
				} else {
					but_sound.Set(reg_no, 128, 128);
				}
				
				return;
			}
			if (but_privacy.Pressed(cam_vec)) {
				if (refresher!=null) {
					refresher.ShowPrivacy();
					return;
				}
			} else
			if (!is_desktop && but_rumble.Pressed(cam_vec)) {

				// Rumble exists only off desktop, matching render(), which draws this button only
				// when is_desktop is false.
				use_rumble = !use_rumble;
				Preferences prefs = Gdx.app.getPreferences("state");
				prefs.putBoolean("rumble", use_rumble);
				prefs.flush();

				if (use_rumble) {
					but_rumble.Set(reg_ok, 128, 128);
				} else {
					but_rumble.Set(reg_no, 128, 128);
				}
				
				return;
			}

			return;
		}
		if (menu_page == MENU_PAGE_STATS) {
			if (but_ok.Pressed(cam_vec)) {
				menu_page = MENU_PAGE_MAIN;
				menu_text_index = -1;
				menu_text_switch_counter = 10.0f;
				return;
			}
			return;
		}

		if (menu_page == MENU_PAGE_NEW) {
			if (but_slot1.Pressed(cam_vec)) {
				SelectNew(0);
				return;
			}
			if (but_slot2.Pressed(cam_vec)) {
				SelectNew(1);
				return;
			}
			if (but_slot3.Pressed(cam_vec)) {
				SelectNew(2);
				return;
			}
			if (but_cancel.Pressed(cam_vec)) {
				menu_page = MENU_PAGE_MAIN;
				menu_text_index = -1;
				menu_text_switch_counter = 10.0f;
				return;
			}
			return;
		} else if (menu_page == MENU_PAGE_LOAD) {
			if (but_slot1.Pressed(cam_vec)) {
				SelectLoad(0);
				return;
			}
			if (but_slot2.Pressed(cam_vec)) {
				SelectLoad(1);
				return;
			}
			if (but_slot3.Pressed(cam_vec)) {
				SelectLoad(2);
				return;
			}
			if (but_cancel.Pressed(cam_vec)) {
				menu_page = MENU_PAGE_MAIN;
				menu_text_index = -1;
				menu_text_switch_counter = 10.0f;
				return;
			}
			return;
		} else if (menu_page == MENU_PAGE_SAVE) {
			if (but_slot1.Pressed(cam_vec)) {
				SelectSave(0);
				return;
			}
			if (but_slot2.Pressed(cam_vec)) {
				SelectSave(1);
				return;
			}
			if (but_slot3.Pressed(cam_vec)) {
				SelectSave(2);
				return;
			}
			if (but_cancel.Pressed(cam_vec)) {
				menu_page = MENU_PAGE_MAIN;
				menu_text_index = -1;
				menu_text_switch_counter = 10.0f;
				return;
			}
			return;
		} else if (menu_page == MENU_PAGE_DIFFI) {
			if (but_slot1.Pressed(cam_vec)) {
				SelectDiffi(0);
				return;
			}
			if (but_slot2.Pressed(cam_vec)) {
				SelectDiffi(1);
				return;
			}
			if (but_slot3.Pressed(cam_vec)) {
				SelectDiffi(2);
				return;
			}
			if (but_cancel.Pressed(cam_vec)) {
				menu_page = MENU_PAGE_MAIN;
				menu_text_index = -1;
				menu_text_switch_counter = 10.0f;
				return;
			}
			return;
		}
	}

	/**
	 * There are SHOP_ITEMS + 2 pages (0..7). Pages below Robo.LEVEL_MAX are robot upgrades, and
	 * pages 5, 6 and 7 sell DYN1, DYN2 and SCAN.
	 */
	static final int SHOP_ITEMS = 6;

	/**
	 * Arrows turn pages, Cancel closes the shop and resets it to page 0, and Buy spends money only
	 * when robo_money covers the cost. An upgrade raises robo.levels[shop_page] by one and calls
	 * robo.update_levels(); an item purchase adds one to that inventory count and to
	 * items_in_inventory.
	 */
	private void process_input_shop() {

		if (but_left.Pressed(cam_vec)) {
			shop_page--;
		} else if (but_right.Pressed(cam_vec)) {
			shop_page++;
		} else if (but_sell.Pressed(cam_vec)) {

		} else if (but_buy.Pressed(cam_vec)) {
			int cost = 1000;
			if (shop_page < Robo.LEVEL_MAX) {
				cost = robo.level_costs[shop_page];
			} else if (shop_page == 6) {
				cost = Field.PRICE_DYN2;
			}
			// Example: with 500 money and a cost of 300, the purchase goes through and leaves 200;
			// with 200 money nothing happens and no message is shown here.
			if (robo.robo_money >= cost) {
				if (use_sounds) snd_cash.play();

				robo.robo_money -= cost;
				if (shop_page < Robo.LEVEL_MAX) {
					robo.levels[shop_page]++;
					robo.update_levels();
				} else if (shop_page == 5) {
					robo.inventory[Grid.ITEM_DYN1]++;
					robo.items_in_inventory++;
				} else if (shop_page == 6) {
					robo.inventory[Grid.ITEM_DYN2]++;
					robo.items_in_inventory++;
				} else if (shop_page == 7) {
					robo.inventory[Grid.ITEM_SCAN]++;
					robo.items_in_inventory++;
				}
			}

		} else if (but_cancel.Pressed(cam_vec)) {
			shop_page = 0;
			show_shop = false;
		}

		// Wraps after any page change in the same range keyDown uses.
		if (shop_page < 0) {
			shop_page = SHOP_ITEMS + 1;
		}
		if (shop_page > SHOP_ITEMS + 1) {
			shop_page = 0;
		}
	}

	/**
	 * Index 0..2 into robo.inventory. It is also the item byte passed to place_item() and selects
	 * the region, name and description that render() shows.
	 */
	byte inventory_item = 0;
	boolean use_sounds = true;
	boolean use_rumble = true;
	
	/**
	 * A tap above the window closes it. The arrows step to the next index whose count is above
	 * zero, wrapping between 2 and 0. Example: with counts {0, 3, 1} at item 1, Right gives 2;
	 * Right again tries 0, which is empty, and lands on 1.
	 */
	private void process_input_inventory() {

		if (robo.items_in_inventory <= 0) {
			show_inventory = false;
		}
		if (cam_vec.y > win_y + win_h) {
			show_inventory = false;
		} else if (but_left.Pressed(cam_vec)) {
			do {
				inventory_item--;
				if (inventory_item < 0) inventory_item = 2;
			} while (robo.inventory[inventory_item] <= 0);
		} else if (but_right.Pressed(cam_vec)) {
			do {
				inventory_item++;
				if (inventory_item >= 3) inventory_item = 0;
			} while (robo.inventory[inventory_item] <= 0);
		} else if (robo.inventory[inventory_item] > 0 && but_ok.Pressed(cam_vec)) {
			show_inventory = false;
			place_item(inventory_item);
		} else if (but_cancel.Pressed(cam_vec)) {
			show_inventory = false;
		}

		if (inventory_item < 0) inventory_item = 2;
		if (inventory_item > 2) inventory_item = 0;
	}

	/**
	 * The hit boxes match where render() draws the buttons: OK spans width/2-248..width/2-148 and
	 * Cancel spans width/2+152..width/2+252, both across height/2..height/2+98. With 1600×800 the
	 * OK box is x 552..652, y 400..498. Cancel is checked only while its button is shown.
	 */
	private void process_input_modal() {
		if (	cam_vec.y > current_height /2 && cam_vec.y < current_height /2 + 98 	) {
			if (cam_vec.x < current_width/2 - 148 && cam_vec.x > current_width /2 - 248) {
				processModalResult(true);
				return;
			}
			if (show_cancel_button) {
				if (cam_vec.x > current_width/2 + 152 && cam_vec.x < current_width /2 + 252) {
					processModalResult(false);
				}
			}
		}
	}





	/**
	 * Only records the press, which render() hands to mytouchDown() next frame. Returning true
	 * marks the event as handled.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		if (full_close) {
			Gdx.app.exit();
			return true;
		}

		touch_down = true;
		return true;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		// Same queueing as touchDown(): myTouchUp() runs in the next render() call.
		touch_up = true;
		return true;
	}

	/**
	 * While the tutorial runs, only one move per waiting step counts: left at step 1, down at step
	 * 2 and up at step 9. Each of these also opens the next tutorial part; any other move is
	 * ignored. Outside the tutorial each non-zero component makes one move, and the callers pass a
	 * single axis.
	 */
	private void moveRobo(int dx, int dy) {
		if (tutorial) {
			if (tutorial_progress == 1) {
				if (dx < 0) {
					robo.moveLeft();
					modal(MODAL_TUTORIAL_NEXTPART);
					return;
				}
			} else if (tutorial_progress == 2) {
				if (dy < 0) {
					robo.moveDown();
					modal(MODAL_TUTORIAL_NEXTPART);
					return;
				}
			} else if (tutorial_progress == 9) {
				if (dy > 0) {
					robo.moveUp();
					modal(MODAL_TUTORIAL_NEXTPART);
					return;
				}
			}
		} else {
			if (dx < 0) {
				robo.moveLeft();
			}
			if (dx > 0) {
				robo.moveRight();
			}
			if (dy < 0) {
				robo.moveDown();
			}
			if (dy > 0) {
				robo.moveUp();
			}
		}
	}
	/**
	 * menu_touch_down_slot is the slot column pressed on a submenu (-1 for none), read by
	 * render()'s long-press check. ignore_touch_up is set when the press has already acted, so the
	 * following release is not treated as a tap.
	 */
	int menu_touch_down_slot = -1;
	boolean ignore_touch_up = false;
	/**
	 * Handles, in order: an active autorun, which any press stops; the parachute button; the slot
	 * columns of a submenu; and a press near the robot. The last case only records a candidate
	 * direction in tmp_autorun_y, which render() turns into autorun after a 0.5 s hold.
	 */
	private void mytouchDown() {

		int x = Gdx.input.getX();
		int y = Gdx.input.getY();

		if (game_loading) return;
		menu_touch_down_slot = -1;
		
		touch_time = 0;
		if (autorun_y != 0 && !show_map) {
			cam_vec.set(x, y, 0);
			cam_ui.unproject(cam_vec);
			
			// The right 256 units hold the button that render() draws while autorun is active.
			// Pressing it keeps moving in the autorun direction, inside this one frame, while the
			// next field has a ladder or lies in row grid.sy - 1. It stops when the field is
			// missing, has neither, or the robot's energy is used up.
			if (cam_vec.x > current_width - 256) {
				
				Field field;
				do {
					field = grid.get(robo.grid_cr_x, robo.grid_cr_y + autorun_y);
				
					if (field != null) {
						if (field.hasLadder || field.gy == grid.sy -1) {
							moveRobo(0, autorun_y);

						} else {
							break;
						}
					} else {
						break;
					}
					if (robo.energy_cur <=0) break;
				} while (field != null);

				
				
				
				tmp_autorun_x = autorun_x = 0;
				tmp_autorun_y = autorun_y = 0;
				ignore_touch_up = true;
				return;
			}
			// A press anywhere else simply stops the autorun, and its release is swallowed.
			tmp_autorun_x = autorun_x = 0;
			tmp_autorun_y = autorun_y = 0;
			ignore_touch_up = true;
			return;
		}
		
		if (robo != null) {
			// The parachute button sits in the same right-edge area and is drawn by render() only
			// when can_para() is true. Starting the parachute stops the falling scream.
			if (robo.can_para()) {
				cam_vec.set(x, y, 0);
				cam_ui.unproject(cam_vec);
				
				if (cam_vec.x > current_width - 256) {
					ignore_touch_up = true;
					robo.start_para();
					if (use_sounds) {
						snd_poof.play();
						snd_scream.stop();
					}
					return;
				}
			}
		}
		

		ignore_touch_up = false;
		
		if (show_menu && menu_page != MENU_PAGE_MAIN) {
			cam_vec.set(x, y, 0);
			cam_ui.unproject(cam_vec);
			
			// Long-press targets for deleting a slot: three 200-unit-wide columns where render()
			// draws the slots, at the centre and at plus or minus space. render() opens the delete
			// prompt if the press lasts over 0.5 s.
			int space = win_w / 3;
			
			if (cam_vec.x > current_width / 2 - 100 - space && cam_vec.x < current_width / 2 + 100 - space) {
				menu_touch_down_slot = 0;
				return;
			}
			if (cam_vec.x > current_width / 2 - 100 && cam_vec.x < current_width / 2 + 100) {
				menu_touch_down_slot = 1;
				return;
			}
			if (cam_vec.x > current_width / 2 - 100 + space && cam_vec.x < current_width / 2 + 100 + space) {
				menu_touch_down_slot = 2;
				return;
			}
			
			
			return;
		}

		// Overlays, pause, dialogs and the release notes block world presses, so autorun can only
		// be armed in plain play.
		if (show_inventory || show_map || show_shop || game_pause || current_modal_type != MODAL_NONE || show_releaseinfo) {
			return;
		}

		cam_vec.set(x, y, 0);
		cam.unproject(cam_vec);

		// The robot sprite is 128 wide with its centre at robo_pos_cr + 64. Only presses within
		// 128 units of that centre horizontally, and more than 30 units from it, arm autorun, and
		// only when the offset is mostly vertical. Example: a press 100 units straight above has
		// length 100 > 30 and |y| > |x|, so tmp_autorun_y becomes 1.
		if (cam_vec.x > robo.robo_pos_cr.x + 64 - 128 && cam_vec.x < robo.robo_pos_cr.x + 64 + 128) {

			movement_temp.set(cam_vec.x, cam_vec.y);
			movement_temp.sub(robo.robo_pos_cr.x + 64, robo.robo_pos_cr.y + 64);

			if (movement_temp.len() > 30) {

				movement_temp.nor();
				if (Math.abs(movement_temp.x) > Math.abs(movement_temp.y)) {
					

				} else {
					
					
					if (movement_temp.y < 0) {
						tmp_autorun_y = -1;
					} else {
						tmp_autorun_y = 1;
					}
				}
			}

		}

	}

	/**
	 * The search begins at index 1, then tries 2, then wraps to 0 and stops there without
	 * checking. With counts {2, 0, 0} it ends on 0; with {2, 1, 0} it ends on 1.
	 */
	private void OpenInventory() {
		if (robo.items_in_inventory > 0) {
			show_inventory = true;
			inventory_item = 0;
			do {
				inventory_item++;
				if (inventory_item >= 3) {
					inventory_item = 0;

					break;
				}
			} while (robo.inventory[inventory_item] <= 0);

		} else {
			robo.fade_text(Texts.ROBO_INV_EMPTY);
		}
	}

	/**
	 * One release does at most one thing. The first layer that is open takes it: release notes,
	 * menu, dialog, inventory, shop. Otherwise the release is matched against the on-screen
	 * controls in UI coordinates, and failing that it becomes a move relative to the robot in
	 * world coordinates.
	 */
	private void myTouchUp() {

		int x = Gdx.input.getX();
		int y = Gdx.input.getY();

		if (game_loading) return;
		
		// A press that already acted (autorun, parachute or long press) sets this flag, so its
		// release is dropped once and the flag is cleared.
		if (ignore_touch_up) {
			ignore_touch_up = false;
			return;
		}
		
		cam_vec.set(x, y, 0);
		cam_ui.unproject(cam_vec);
		
		// Computed before any dispatch; false when no robot exists yet.
		boolean on_top = robo!=null?robo.is_top():false;
		
		if (show_releaseinfo) {
			process_input_release();
			return;
		}
		if (show_menu) {
			process_input_menu();
			return;
		}
		if (current_modal_type > MODAL_NONE) {
			process_input_modal();
			return;
		}
		if (show_inventory) {
			process_input_inventory();
			return;
		}
		if (show_shop) {
			process_input_shop();
			return;
		}
		
		// Top-left corner taps open the menu. The top-right box, where render() draws reg_map,
		// toggles the map.
		if (cam_vec.x < 300 && cam_vec.y > current_height - 128) {
			open_menu();
			return;
		}
		if (cam_vec.x > current_width - 220 && cam_vec.y > current_height - 150) {
			show_map(!show_map);
			return;
		}
		
		if(!show_map) {
			
			// The bottom tool strip 260 wide holds two controls. The nearer of the centres (34,
			// 64) and (201, 64) wins. Example: a tap at (100, 60) has squared distance 4372 to the
			// first and 10217 to the second, so it opens the inventory.
			if (cam_vec.y < 128 && cam_vec.x < 260) {
				if (cam_vec.dst2(34, 64, 0) < cam_vec.dst2(201, 64, 0)) {
					OpenInventory();
				} else {
					place_support();
				}
				return;
			}
			// The ad tap zone grows with the laid-out width of the ad text plus 246 units for its
			// icon and robot.
			if (show_self_ad && cam_vec.y < 128 && cam_vec.x > current_width - (fnt_ads.getLayouts().first().width + 246)) {
				
				
				if (refresher!=null) {
					refresher.buyadfree();
				}
				return;
				
			} else
			if (!on_top && cam_vec.y > current_height - 98 && cam_vec.x > 320 && cam_vec.x < 418) {
				// Underground, this 98-unit box is where draw_energy_bar() draws reg_cl; it asks
				// whether to replace the robot.
				modal(MODAL_GET_NEW_ROBOT);
				return;
			} else {
				// At the surface the save button sits in the left box that draw_energy_bar()
				// draws, and the next-level button sits 138 units below it once a diamond has been
				// delivered. Both are disabled during dialogs and the tutorial.
				if (on_top && cam_vec.x < 138 && cam_vec.y > current_height - 256 && current_modal_type == MODAL_NONE && !tutorial) {
					if (is_demo) {
						robo.fade_text(Texts.SORRY_DEMO);
					} else {
						do_save(current_slot_used);
					}
					return;
				} else 
				if( on_top && grid.diamond_carried && cam_vec.x < 138 && cam_vec.y > current_height - 394 && current_modal_type == MODAL_NONE && !tutorial) {
					modal(MODAL_DIAMOND_CARRIED3);
					return;
				}
			}
			
			
			// The checks above used the UI camera; movement needs world coordinates, so the same
			// screen point is unprojected again with the world camera.
			cam_vec.set(x, y, 0);
			cam.unproject(cam_vec);

			movement_temp.set(cam_vec.x, cam_vec.y);
			movement_temp.sub(robo.robo_pos_cr.x + 64, robo.robo_pos_cr.y + 64);

			// In the top row, a tap more than 200 units above the robot opens the shop at page 0.
			if (robo.grid_cr_y >= grid.sy-1 && cam_vec.y > robo.robo_pos_cr.y + 200) {
				show_shop = true;
				shop_page = 0;
				return;
			}
			
			// Taps within 60 units of the robot's centre are a dead zone; they show a hint instead
			// of moving.
			if (movement_temp.len() < 60) {
				robo.fade_text(Texts.ROBO_STOP_TOUCH);
				return;
			}
			
			// Scaling y by 1.5 before the comparison favours vertical moves: an offset of (100,
			// 80) becomes (100, 120), so the robot moves up rather than right.
			movement_temp.y *= 1.5f;
			movement_temp.nor();

			if (Math.abs(movement_temp.x) > Math.abs(movement_temp.y)) {
				if (movement_temp.x < 0) {
					moveRobo(-1, 0);
				} else {
					moveRobo(1, 0);
				}
			} else {
				
				if (movement_temp.y < 0) {
					moveRobo(0, -1);
				} else {
					moveRobo(0, 1);
				}
			}

		}

	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	/**
	 * Pans the map pivot by the pointer delta times the current zoom, so the map follows the
	 * finger at any zoom; the y sign differs because screen y grows downward. render() follows the
	 * pivot only while show_map is set.
	 */
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		cam_map_pivot.add(-Gdx.input.getDeltaX() * cam_zoom_cr, Gdx.input.getDeltaY() * cam_zoom_cr);
		return false;
	}

	/**
	 * The order matters. resize() comes first, so the cameras and the window geometry exist. Grid
	 * and Robo are built before the preferences are read and before do_load() may start a worker
	 * thread. The buttons are built last, after the sound and rumble settings they depict have
	 * been read.
	 */
	@Override
	public void create() {
		
		if (is_desktop) {
			SLOT1 = "SLOT 1";
			SLOT2 = "SLOT 2";
			SLOT3 = "SLOT 3";
		}
		
		// Runs while robo is still null, so the world camera is not centred yet; render() moves it
		// onto the robot later.
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		texture = new Texture(Gdx.files.internal("gems.png"), true);
		texture.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);

		texture_ads = new Texture(Gdx.files.internal("myad.png"), true);
		texture_ads.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
		
		
		// Each region is an (x, y, width, height) pixel rectangle in the gems.png atlas.
		reg_battery = new TextureRegion(texture, 0, 448, 320, 96);
		reg_bar = new TextureRegion(texture, 10, 547, 10, 29);
		reg_tools1 = new TextureRegion(texture, 320, 448, 256, 128);
		reg_tools3 = new TextureRegion(texture, 577, 448, 126, 128);
		
		reg_cut = new TextureRegion(texture, 770, 2, 252, 252);
		reg_black = new TextureRegion(texture, 833, 257, 62, 62);
		
		
		reg_map = new TextureRegion(texture, 0, 704, 190, 150);
		reg_arrow = new TextureRegion(texture, 192, 320, 64, 128);

		reg_cl = new TextureRegion(texture, 704, 448, 98, 98);
		reg_no = new TextureRegion(texture, 812, 448, 98, 98);
		reg_ok = new TextureRegion(texture, 926, 448, 98, 98);

		reg_down = new TextureRegion(texture, 576, 320, 128, 128);
		reg_ufo = new TextureRegion(texture, 192, 704, 384, 185);
		reg_bil = new TextureRegion(texture, 576, 384, 192, 64);
		
		reg_lad = new TextureRegion(texture, 962, 386, 60, 60);
		reg_pil = new TextureRegion(texture, 898, 386, 60, 60);
		reg_sav = new TextureRegion(texture, 770, 386, 60, 60);
		reg_cfg = new TextureRegion(texture, 834, 386, 60, 60);
		
		reg_stat = new TextureRegion(texture, 642, 322, 60, 60);
		reg_nxt = new TextureRegion(texture, 706, 322, 60, 60);
		
		
		snd_jackhammer = Gdx.audio.newSound(Gdx.files.internal("jack.ogg"));
		snd_rumble = Gdx.audio.newSound(Gdx.files.internal("rumb.ogg"));
		snd_impact = Gdx.audio.newSound(Gdx.files.internal("impact.ogg"));
		snd_bam = Gdx.audio.newSound(Gdx.files.internal("bam.ogg"));
		snd_click = Gdx.audio.newSound(Gdx.files.internal("click.ogg"));
		snd_cash = Gdx.audio.newSound(Gdx.files.internal("cash.ogg"));
		snd_scream = Gdx.audio.newSound(Gdx.files.internal("scream.ogg"));
		snd_boom = Gdx.audio.newSound(Gdx.files.internal("boom.ogg"));
		snd_fuse = Gdx.audio.newSound(Gdx.files.internal("fuse.ogg"));
		snd_poof = Gdx.audio.newSound(Gdx.files.internal("poof.ogg"));
		snd_scan = Gdx.audio.newSound(Gdx.files.internal("scan.ogg"));

		// Six shop icons sit in one atlas row 128 pixels apart; entry 4 is then replaced with a
		// region from elsewhere in the atlas.
		for (int i = 0; i < RoboMinerGame.SHOP_ITEMS; i++) {
			reg_shop[i] = new TextureRegion(texture, 258 + i * 128, 578, 124, 124);
		}
		reg_shop[4] = new TextureRegion(texture, 896, 710, 128, 128);
		
		reg_buy = new TextureRegion(texture, 770, 578, 124, 124);
		reg_exit = new TextureRegion(texture, 898, 578, 124, 124);
		

		TextureRegion comic3Region = new TextureRegion(texture, 0, 896, 1024, 128);
		// The font's glyph page is the 1024×128 atlas strip starting at y 896.
		fnt = new BitmapFont(Gdx.files.internal("comic3.fnt"), comic3Region, false);
		TextureRegion reg_patch = new TextureRegion(texture, 0, 630, 192, 74);
		patch = new NinePatch(reg_patch, 90, 33, 36, 36);

		reg_rect = new TextureRegion(texture, 320, 320, 128, 128);
		patch_menu = new NinePatch(reg_rect, 25, 25, 25, 25);

		fnt_cache = new BitmapFontCache(fnt, true);
		fnt_menu = new BitmapFontCache(fnt, true);
		fnt_ads = new BitmapFontCache(fnt, true);
		

		batch = new SpriteBatch();

		grid = new Grid(texture);
		bubble = new Bubble(texture, fnt);

		robo = new Robo(texture, grid);
		// Grid and Robo refer to each other, so the back link is set right after both exist.
		grid.robo = robo;

		Gdx.input.setInputProcessor(this);
		
		Preferences prefs = Gdx.app.getPreferences("state");
		// The default of -1 sends the player to the main menu when no slot was remembered.
		current_slot_used = prefs.getInteger("slot", -1);
		phone_max_level = prefs.getInteger("maxlevel", 1);
		
		// Texts gets the platform flags before setLanguage() chooses the tables.
		Texts.is_desktop = this.is_desktop;
		Texts.is_demo = is_demo;
		
		setLanguage(prefs.getString("language", default_language));
		
    	
		if (current_slot_used >= 0) {
			// Loads on a worker thread; game_loading is set first, so render() shows the loading
			// scene until the read ends.
			do_load(current_slot_used);
		} else {
			current_slot_used = -1;
		}

		check_slots();

		
		ufo_to.set(robo.robo_pos_cr);
		ufo_to.y += 1000;
		ufo_cr.set(ufo_to);

		// load prefs
		prefs = Gdx.app.getPreferences("state");
		// Release notes show once for each RELEASE_MAGIC_NUMBER increase. The new value is stored
		// right away, so they do not show again on the next start even if they were closed unread.
		int r_nb = prefs.getInteger("release", 0);
		if (r_nb < RELEASE_MAGIC_NUMBER) {
			if (Texts.RELEASE_INFO.length > 0) {
				show_releaseinfo = true;
				release_info_page = 0;
			}
		}
		
		
		prefs = Gdx.app.getPreferences("state");
		prefs.putInteger("release", RELEASE_MAGIC_NUMBER);
		prefs.flush(); 
		
		prefs = Gdx.app.getPreferences("state");
		use_sounds = prefs.getBoolean("sounds", true);
		
		prefs = Gdx.app.getPreferences("state");
		// Sounds default to on and rumble to off when no preference has been stored.
		use_rumble = prefs.getBoolean("rumble", false);
		
		if (current_slot_used < 0) {
			open_menu();
		}
		
		
		
		
		but_exit = new Button(null, 128, 128);
		but_exit.Set(reg_exit, 128, 128);

		but_ok = new Button(null, 128, 128);
		but_ok.Set(reg_ok, 128, 128);

		but_cancel = new Button(null, 128, 128);
		but_cancel.Set(reg_no, 128, 128);

		but_config = new Button(patch_menu, 128, 128);
		but_config.Set(reg_cfg, 64, 64);

		but_stat = new Button(patch_menu, 128, 128);
		but_stat.Set(reg_stat, 64, 64);
		
		but_slot1 = new Button(patch_menu, 200, 200);
		but_slot2 = new Button(patch_menu, 200, 200);
		but_slot3 = new Button(patch_menu, 200, 200);
		but_restart = new Button(patch_menu, 400, 110);

		but_left = new Button(null, 128, 256);
		but_left.Set(reg_arrow, 128, 256);

		but_right = new Button(null, 128, 256);
		// A negative width mirrors the left-arrow region, so one atlas image serves both arrows.
		but_right.Set(reg_arrow, -128, 256);

		but_sound = new Button(null, 128, 128);
		but_rumble = new Button(null, 128, 128);
		
		if (use_sounds) {
			but_sound.Set(reg_ok, 128, 128);
		} else {
			but_sound.Set(reg_no, 128, 128);
		}

		if (use_rumble) {
			but_rumble.Set(reg_ok, 128, 128);
		} else {
			but_rumble.Set(reg_no, 128, 128);
		}

		but_sell = new Button(null, 0, 0);

		but_buy = new Button(null, 128, 128);
		but_buy.Set(reg_buy, 128, 128);
		
		
		but_privacy = new Button(patch_menu, 512, 128);
		
		// The demo starts at once in slot 0 with difficulty index 2, the one drawn with
		// Texts.DIFFI_HARD.
		if (is_demo) {
			SelectNew(0);
			SelectDiffi(2);
		}

	}

	/**
	 * Runs on a worker thread. It builds level 1 with the chosen difficulty, places the robot at
	 * the top centre, clears any tutorial state and then offers the tutorial dialog.
	 */
	private void start_new_blocking(int diffi) {
		robo.has_diamond = false;
		grid.init(1, diffi);
		robo.init((grid.sx / 2), grid.getTop(), true);
		tutorial = false;
		tutorial_progress = 0;
		modal(MODAL_START_TUTORIAL);
	}

	/**
	 * Shows the loading scene, then on a worker thread generates the game, saves it to
	 * current_slot_used (set earlier by SelectNew()) and ends loading.
	 */
	private void start_new(final int diffi) {
		if (refresher!=null) {
			refresher.update_ad();
		}
		start_loading(Texts.GENERATING);

		new Thread(new Runnable() {
			@Override
			public void run() {
				start_new_blocking(diffi);
				bubble.setFit(Texts.SAVING);
				do_save_blocking(current_slot_used);
				end_loading();
			}
		}).start();
	}

	boolean snd_jack_hammer_playing = false;
	boolean snd_rumble_playing = false;

	@Override
	public void resume() {

	}

	@Override
	public void pause() {
		// Going to the background opens the pause dialog, so play resumes paused until the player
		// confirms.
		do_pause();
	}

	@Override
	public void dispose() {
		// Polls every 500 ms until a load or save worker clears game_loading, so shutdown does not
		// cut a save in the middle.
		while (game_loading) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean touchCancelled(int x, int y, int pointer, int button) {
		return false;
	}

	/**
	 * Highest level reached, stored as "maxlevel". next_level() and check_slots() raise it.
	 */
	int phone_max_level = 1;
	Vector2 movement_temp = new Vector2();

	boolean game_pause = false;
	boolean game_loading = false;

	boolean show_inventory = false;
	boolean show_releaseinfo = false;

	boolean wanna_close = false;

	

	/**
	 * Called after the player delivers a diamond and agrees to go on. It raises the highest level,
	 * adds one to the stored "diamonds" count, and then on a worker thread builds the next level
	 * with the same difficulty, saves it if a slot is in use and announces the depth. With grid.sy
	 * of 52, the message says 50.
	 */
	private void next_level(final int t_level) {
		interstitial();
		start_loading(Texts.GENERATING);

		if (t_level > phone_max_level) {
			phone_max_level = t_level;
		}

		Preferences prefs = Gdx.app.getPreferences("state");
		int diamonds = prefs.getInteger("diamonds", 0);
		prefs.putInteger("diamonds", diamonds + 1);
		prefs.putInteger("maxlevel", phone_max_level);
		prefs.flush();

		new Thread(new Runnable() {
			@Override
			public void run() {
				grid.init(t_level, grid.difficulty);
				robo.init((grid.sx / 2), grid.getTop(), false);
				
				bubble.setFit(Texts.SAVING);
				if (current_slot_used >= 0) {
					do_save_blocking(current_slot_used);
				}
				robo.fade_text(Texts.ROBO_MINEDEEP1 + (grid.sy - 2) + Texts.ROBO_MINEDEEP2, 3);
				end_loading();
			}
		}).start();
	}
	
	int current_modal_type = MODAL_NONE;
	boolean show_cancel_button = true;

	/**
	 * modal() copies the current dialog, cancel flag and menu page here on every call. Unpausing
	 * restores the dialog and cancel flag from them, and the slot-deletion answers return to the
	 * saved menu page.
	 */
	int backup_modal_type = MODAL_NONE;
	boolean backup_cancel_button = false;
	int backup_menu_page = 0;
	boolean tutorial = false;
	int tutorial_progress = 0;

	/**
	 * Stores the backups, sets the new type and makes the robot speak its text. For tutorial parts
	 * it first advances tutorial_progress. At steps 1, 2 and 9 it closes the dialog so the player
	 * can make the move that moveRobo() accepts, and that move reopens the next part. Once
	 * progress reaches Texts.tutorial_msg.length, the tutorial ends.
	 */
	private void modal(int type) {
		backup_modal_type = current_modal_type;
		backup_cancel_button = show_cancel_button;
		backup_menu_page = menu_page;
		current_modal_type = type;
		switch (current_modal_type) {

		case MODAL_GET_NEW_ROBOT:
			robo.speak(Texts.MODAL_NEWROBOT);
			show_cancel_button = true;
			break;

		case MODAL_START_TUTORIAL:
			robo.speak(Texts.MODAL_TUTORIAL);
			show_cancel_button = true;
			break;

		case MODAL_TUTORIAL_NEXTPART:
			tutorial_progress++;
			show_cancel_button = false;
			if (tutorial_progress == 1) {
				current_modal_type = MODAL_NONE;
			}
			if (tutorial_progress == 2) {
				current_modal_type = MODAL_NONE;
			}
			if (tutorial_progress == 9) {
				current_modal_type = MODAL_NONE;
			}
			if (tutorial_progress == Texts.tutorial_msg.length) {
				tutorial = false;
				current_modal_type = MODAL_NONE;
				robo.speak("");
				break;
			}
			robo.speak(Texts.tutorial_msg[tutorial_progress]);
			break;

		case MODAL_DIAMOND_CARRIED:
			robo.speak(Texts.MODAL_DIDIT);
			show_cancel_button = false;
			break;

		case MODAL_DIAMOND_CARRIED2:
			robo.speak(Texts.MODAL_CARRY2);
			show_cancel_button = false;
			break;

		case MODAL_DIAMOND_CARRIED3:
			robo.speak(Texts.MODAL_CARRY3);
			show_cancel_button = true;
			break;
			
		case MODAL_RESTART_MINE:
			robo.speak(Texts.MODAL_RESTARTLEVEL);
			show_cancel_button = true;
			break;

		case MODAL_RESTART_GAME:
			robo.speak(Texts.MODAL_RESTARTFULL);
			show_cancel_button = true;
			break;

		case MODAL_GAME_SAVED:
			robo.speak(Texts.ROBO_GAME_SAVED);
			show_cancel_button = false;
			break;

		case MODAL_GAME_EXIT:
			robo.speak(Texts.MODAL_QUIT);
			show_cancel_button = true;
			break;

		case MODAL_GAME_PAUSE:
			robo.speak(Texts.MODAL_PAUSED);
			// While game_pause is set, render() zeroes delta and skips robo.update(), so the world
			// stays frozen behind the dialog.
			game_pause = true;
			show_cancel_button = false;
			break;

		case MODAL_GAME_DELETE_SLOT1:
			robo.speak(Texts.MODAL_DEL1);
			show_cancel_button = true;
			break;

		case MODAL_GAME_DELETE_SLOT2:
			robo.speak(Texts.MODAL_DEL2);
			show_cancel_button = true;
			break;

		case MODAL_GAME_DELETE_SLOT3:
			robo.speak(Texts.MODAL_DEL2);
			show_cancel_button = true;
			break;

		}

	}

	/**
	 * With a running game outside the demo it saves first, and wanna_close makes the save thread
	 * exit once it is done; otherwise it exits at once.
	 */
	private void close_app() {
		wanna_close = true;
		if (current_slot_used >= 0 && !is_demo) {
			
			do_save(current_slot_used);

		} else {
			do_exit_screen();
		}
	}

	/**
	 * The dialog is cleared before the switch, so a follow-up modal() call records MODAL_NONE as
	 * its backup instead of the dialog just closed. The diamond dialogs chain CARRIED → CARRIED2 →
	 * CARRIED3, and Yes on the last one starts the next level.
	 */
	private void processModalResult(boolean isYes) {
		int last_modal_type = current_modal_type;
		current_modal_type = MODAL_NONE;
		robo.speak("");

		switch (last_modal_type) {
		
		case MODAL_GET_NEW_ROBOT:
			if (isYes) {
				// A death is counted only when a live robot is given up; a robot that is already
				// dead was counted elsewhere.
				if (!robo.is_dead) {
					robo.stat_anz_died++;
				}
				robo.reset_to_top((grid.sx / 2), grid.getTop());
			}
			break;

		case MODAL_START_TUTORIAL:
			if (isYes) {
				tutorial = true;
				// Starting at -1 lets the increment in modal() show message 0 first.
				tutorial_progress = -1;
				modal(MODAL_TUTORIAL_NEXTPART);
			}
			break;

		case MODAL_TUTORIAL_NEXTPART:
			modal(MODAL_TUTORIAL_NEXTPART);
			break;

		case MODAL_DIAMOND_CARRIED:
			modal(MODAL_DIAMOND_CARRIED2);
			break;

		case MODAL_DIAMOND_CARRIED2:
			modal(MODAL_DIAMOND_CARRIED3);
			break;

		case MODAL_DIAMOND_CARRIED3:
			if (is_demo) {
				robo.fade_text(Texts.SORRY_DEMO);
				break;
			}
			if (isYes) {

				next_level(grid.getCurrentLevel() + 1);

			}
			break;

		case MODAL_GAME_EXIT:
			if (isYes) {
				close_app();
			}
			break;

		case MODAL_GAME_PAUSE:
			// Unpausing brings back whatever dialog was open before the pause. If the game paused
			// during the quit prompt, the prompt reappears with its cancel button.
			game_pause = false;
			current_modal_type = backup_modal_type;
			show_cancel_button = backup_cancel_button;
			break;

		case MODAL_GAME_DELETE_SLOT1:
			// Deletion goes through the save handler when there is one. The menu then reopens on
			// the page that was open before the dialog, and open_menu() rescans the slots.
			if (isYes && save_handler != null) {
				
				save_handler.delete(0);
				
			}
			open_menu(backup_menu_page);
			break;
		case MODAL_GAME_DELETE_SLOT2:
			if (isYes && save_handler != null) {
				
				save_handler.delete(1);
				
			}
			open_menu(backup_menu_page);
			break;
		case MODAL_GAME_DELETE_SLOT3:
			if (isYes && save_handler != null) {
				
				save_handler.delete(2);
				
			}
			check_slots();
			open_menu(backup_menu_page);
			break;
		}
	}

	/**
	 * Also restarts the loading tips from Texts.self_ads2[0], and render() rotates them every 10 s
	 * while game_loading stays set.
	 */
	private void start_loading(String text_to_show) {
		bubble.setFit(text_to_show);
		game_loading = true;
		ad_cur_index2 = 0;
		ad_switch_seconds2 = 10.0f;
		setMenuText(Texts.self_ads2[ad_cur_index2]);
	}
	
	/**
	 * Called from the worker thread once its work ends; clearing game_loading hands normal
	 * rendering and input back.
	 */
	private void end_loading() {
		bubble.setFit("");
		game_loading = false;
		
	}
	
	public SaveGameHandler save_handler = null;
	
	/**
	 * Save to the slot specified.
	 * This call will block, so it sits usually in a thread.
	 */
	private void do_save_blocking(final int t_slot) {

		// The demo never writes. A null save_handler or a null stream raises NullPointerException,
		// which is caught below and shown as SAVE ERROR. If save() fails, the stream is flushed
		// and closed before the error is passed to the outer catches.
		if (is_demo) {
			return;
		}
		
		//FILE IO
		DataOutputStream aFileStream = null;
		try {
			aFileStream = new DataOutputStream(new BufferedOutputStream(save_handler.save(t_slot)));
			
			try {
				save(aFileStream, SAVE_VERSION);
			} catch (Throwable e) {
				aFileStream.flush();
				aFileStream.close();
				throw e;
			}

		} catch (NullPointerException e) {
			robo.fade_text("SAVE ERROR");
			return;
		} catch (IOException e) {
			robo.fade_text("SAVE ERROR");
			return;
		}

		// confirm_save() is called only after the stream has flushed and closed without error.
		try {
			aFileStream.flush();
			aFileStream.close();
			save_handler.confirm_save(t_slot);
		} catch (IOException ex) {
			robo.fade_text("SAVE ERROR");
			return;
		} catch (NullPointerException e) {
		}

		robo.fade_text(Texts.ROBO_GAME_SAVED);
	}
	
	/**
	 * Counts down while the self ad is hidden and restarts at AD_REFRESH_RATE (120 s) when it
	 * reaches zero and a refresher exists.
	 */
	float ad_refresh_seconds = 0;
	final int AD_REFRESH_RATE = 120;
	
	@Override
	public void render() {
		
		if (full_close) {
			render_exit_screen();
			return;
		}
		
		// Queued touches are handled before the timers advance, so a tap affects the frame in
		// which it is processed.
		if (touch_down) {
			mytouchDown();
			touch_down = false;
		}

		if (touch_up) {
			myTouchUp();
			touch_up = false;
		}
		
		// delta is the last frame's duration in seconds; every timer below counts with it.
		float delta = Gdx.graphics.getDeltaTime();
		key_tick -= delta;
		if (key_tick < 0) {
			key_tick = 0.0f;
		}
		
		// Only the crossing from positive to zero or below calls update_ad(); afterwards the timer
		// stays at or below zero and is not decremented again.
		if (adfree_passtru!=5) {
			if (reactivate_ad_timer > 0) {
				reactivate_ad_timer = reactivate_ad_timer - delta;
				if (reactivate_ad_timer <= 0) {
					if (refresher!=null) {
						refresher.update_ad();
					}
				}
			}
		}
		if (!show_self_ad) {
			if (ad_refresh_seconds > 0) {
				ad_refresh_seconds -= delta;
			} else if (refresher!=null) {
				ad_refresh_seconds = AD_REFRESH_RATE;
			}
		}
		
		// The loading scene advances only the tips and the robot's animation, then returns before
		// any game logic, while the worker thread rebuilds the grid and robot.
		if (game_loading) {
			
			
			
			ad_switch_seconds2 += delta;
			if (ad_switch_seconds2 >= 10) {
				ad_switch_seconds2 = 0;
				
				
				
				ad_cur_index2++;
				if (ad_cur_index2 >= Texts.self_ads2.length) {
					ad_cur_index2 = 0;
				}	
				
				setMenuText(Texts.self_ads2[ad_cur_index2]);
			}
			
			robo.update_sincos(delta);
			
			
			cam.zoom = display_scale;
			cam.update();
			
			
			// background
			Gdx.gl.glClearColor(0.4f, 0.5f, 1.0f, 1);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			batch.setProjectionMatrix(cam.combined);
			batch.begin();
			
			Frustum fr = cam.frustum;
			
			this.grid.render_scrolling(batch, cam.position.y - 128, fr.planePoints[0].x, fr.planePoints[1].x, delta);
			robo.render_loading(batch, (int) cam.position.x - 64, (int) cam.position.y);
			
			bubble.render(batch, cam.position.x - 32, cam.position.y + 140);
			
			batch.setProjectionMatrix(cam_ui.combined);
			
			
			// The label behind the header text is a 64-unit left cap, a middle strip stretched to
			// the text width minus 32, and a right cap, so it fits whatever text is shown.
			float cx = fnt_menu.getLayouts().first().width - 32;
			
			batch.draw(robo.robo_body, -32, current_height - 64, 64, 32, 128, 64, 2, 2, 225);
			batch.draw(robo.robo_head2, 64 - 32, current_height - 64 - 32, 64, 32, 128, 64, 2, 2, 225);
			batch.draw(texture, 128, current_height - 100, 512, 256, 64, 64);
			batch.draw(texture, 192, current_height - 100, cx, 64, 576, 256, 5, 64, false, false);
			batch.draw(texture, 192 + cx, current_height - 100, 576, 256, 64, 64);
			
			fnt_menu.draw(batch);
			
			
			batch.end();
			
			return;
			
		}

		// The ad label is laid out again every 10 s, aligned right within current_width - 150.
		if (show_self_ad) {
			ad_switch_seconds += delta;
			if (ad_switch_seconds >= 10) {
				ad_switch_seconds = 0;
				fnt_ads.setText(Texts.AD_FREE, 0, 74, current_width - 150, Align.right, true);
			}
		}

		// The menu header rotates every 3 s through Texts.menu_page_texts[menu_page], wrapping to
		// entry 0; setMenuText() resets the counter.
		if (show_menu) {
			menu_text_switch_counter += delta;
			if (menu_text_switch_counter > 3) {
				menu_text_index++;
				if (menu_text_index >= Texts.menu_page_texts[menu_page].length) {
					menu_text_index = 0;
				}
				setMenuText(Texts.menu_page_texts[menu_page][menu_text_index]);

			}
		}

		// A touch or a held Up/Down key adds to touch_time. At 0.5 s a pressed slot column in the
		// menu opens its delete prompt; otherwise the recorded tmp_autorun direction becomes
		// active. The release is then ignored, and the counter restarts, so the check can fire
		// again every 0.5 s.
		if (Gdx.input.isTouched() || Gdx.input.isKeyPressed(Keys.UP) || Gdx.input.isKeyPressed(Keys.DOWN)) {
			if (!show_map) {
				touch_time += delta;
				
				// long press: delete a slot in the menu or start autorun
				if (touch_time > 0.5f) {
					touch_time = 0;
					if (show_menu && menu_touch_down_slot >= 0) {
						ignore_touch_up = true;
						if (menu_touch_down_slot == 0) {
							modal(MODAL_GAME_DELETE_SLOT1);
							show_menu = false;
						} else if (menu_touch_down_slot == 1) {
							modal(MODAL_GAME_DELETE_SLOT2);
							show_menu = false;
						} else if (menu_touch_down_slot == 2) {
							modal(MODAL_GAME_DELETE_SLOT3);
							show_menu = false;
						}
						menu_touch_down_slot = -1;
					} else {
						ignore_touch_up = true;
						autorun_x = tmp_autorun_x;
						autorun_y = tmp_autorun_y;
						autorun_time = 0.0f;
					}
				}
				
			}
		}
		
		// Autorun makes one step every 0.1 s while the next field in the chosen direction has a
		// ladder or lies in row grid.sy - 1, and stops on any other field or a missing one.
		if (autorun_y != 0) {
			autorun_time += delta;
			if (autorun_time >= 0.1f) {
				autorun_time = 0;
				Field field = grid.get(robo.grid_cr_x, robo.grid_cr_y + autorun_y);
				if (field != null) {
					if (field.hasLadder || field.gy == grid.sy -1) {
						moveRobo(0, autorun_y);
					} else {
						autorun_y = 0;
						autorun_x = 0;
					}
				} else {
					autorun_y = 0;
					autorun_x = 0;
				}
			}
		}
		
		// Desktop held-key repeat: at most one step per max_key_tick while no overlay is open.
		if (is_desktop) {
			if (!show_map && !show_menu && !show_releaseinfo && !show_shop && !show_inventory) {
				if (key_tick <= 0.0f) {
					if (Gdx.input.isKeyPressed(Keys.LEFT)) moveRobo(-1, 0);
					if (Gdx.input.isKeyPressed(Keys.RIGHT)) moveRobo(1, 0);
					if (Gdx.input.isKeyPressed(Keys.UP)) moveRobo(0, 1);
					if (Gdx.input.isKeyPressed(Keys.DOWN)) moveRobo(0, -1);
					key_tick = max_key_tick;
				}
			}
		}
		
		// Pause, menu and inventory freeze the world by zeroing delta; shop and map keep it
		// running. The playing flags start the jackhammer and rumble loops once per state change,
		// and vibration fires once when the rumble begins.
		if (game_pause || show_menu || show_inventory) {
			delta = 0;
		} else {
			
			if (robo.digging) {
				if (!snd_jack_hammer_playing) {
					
					if (use_sounds) {
						snd_jackhammer.loop();
					}
					
					snd_jack_hammer_playing = true;
				}
			} else {
				if (snd_jack_hammer_playing) {
					snd_jackhammer.stop();
					snd_jack_hammer_playing = false;
				}
			}

			if (grid.falling_rocks.hasItems() || !grid.timed_block.isEmpty()) {
				if (!snd_rumble_playing) {
					
					if (use_sounds) {
						snd_rumble.loop();
					}
					
					if (use_rumble) {
						Gdx.input.vibrate(100);
					}
					snd_rumble_playing = true;
				}
			} else {
				if (snd_rumble_playing) {
					snd_rumble.stop();
					snd_rumble_playing = false;
				}
			}
		}

		// Animation phases in degrees: the fast one gains 1000 per second and the slow one 100 per
		// second, and each resets to 0 past 360. Their sines drive the wobble and pulse effects.
		waver += delta * 1000;
		waver_slow += delta * 100;

		if (waver > 360) {
			waver = 0;
		}
		if (waver_slow > 360) {
			waver_slow = 0;
		}

		float waver_sin = MathUtils.sinDeg(waver);
		float waver_sin_slow = MathUtils.sinDeg(waver_slow);

		// The world is drawn only with a running game whose grid has been generated; otherwise the
		// else branch draws only the robot's speech.
		if (current_slot_used >= 0 && grid.fields != null) {


			// render stuff


			if (!game_pause  && current_slot_used >= 0) {
				robo.update(delta);
				if (robo.play_falling) {
					if (use_sounds) snd_scream.play();
					robo.play_falling = false;
				}
			}

			// Darkness fades in while the robot is below the top row and the map is closed. Each
			// frame moves 10% toward the target: from 0 toward 1 it goes 0.1, 0.19, 0.271. The
			// zoom eases the same way.
			if (robo.grid_cr_y < grid.getTop() && !show_map) {
				light_alpha_to = 1.0f;
			} else {
				light_alpha_to = 0.0f;
			}

			light_alpha_cr = light_alpha_cr * 0.9f + light_alpha_to * 0.1f;

			cam_zoom_cr = cam_zoom_cr * 0.9f + cam_zoom_to * 0.1f;

			// At the top, the UFO hovers 200 units above the robot. Energy closes 10% of its gap
			// to the maximum each frame, ladders, supports, parachutes and storage refill, and
			// unsold money is banked with a cash sound. Below the top, the UFO heads to above the
			// grid.
			ufo_to.set(robo.robo_pos_cr);
			if (robo.is_top()) {
				ufo_to.y = robo.robo_pos_cr.y + 200;

				robo.energy_cur = robo.energy_cur * 0.9f + robo.energy_max * 0.1f;

				robo.count_ladder = robo.max_ladder;
				robo.count_support = robo.max_support;
				robo.count_parachute = robo.max_parachute;

				int unsold = robo.robo_money_unsold;

				if (robo.robo_money_unsold > 0 && use_sounds) {
					snd_cash.play();
				}

				robo.robo_money += robo.robo_money_unsold;
				robo.robo_money_unsold = 0;

				robo.count_storage = robo.max_storage;

				// has_diamond is cleared as soon as the dialog opens, so the diamond chain starts
				// only once; grid.diamond_carried then enables the next-level button.
				if (robo.has_diamond) {
					modal(MODAL_DIAMOND_CARRIED);
					robo.has_diamond = false;
					grid.diamond_carried = true;
				} else {
					if (unsold > 0) {
						robo.fade_text(Texts.ROBO_EARNED + unsold);
					}
				}

			} else {
				ufo_to.y = grid.sy * 128 + 1000;
			}

			ufo_cr.lerp(ufo_to, 0.1f);
			
			// background
			Gdx.gl.glClearColor(0.4f, 0.5f, 1.0f, 1);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			// The camera moves halfway to its target each frame, following the map pivot while the
			// map is open and the robot otherwise; pause shows the base zoom.
			if (show_map && !game_pause) {
				cam_vec.set(cam_map_pivot.x + 64, cam_map_pivot.y, 0.0f);
			} else {
				cam_vec.set(robo.robo_pos_cr.x + 64, robo.robo_pos_cr.y, 0);
			}
			cam.position.lerp(cam_vec, 0.5f);

			if (game_pause) {
				cam.zoom = display_scale;
			} else {
				cam.zoom = cam_zoom_cr;
			}
			cam.update();

			Frustum fr = cam.frustum;

			batch.setProjectionMatrix(cam.combined);
			batch.begin();


			// The frustum's plane points give the visible world rectangle, which is passed to
			// grid.render().
			grid.render(batch, delta, game_pause, fr.planePoints[0].x, fr.planePoints[1].x, fr.planePoints[0].y, fr.planePoints[2].y, -0.1f * waver_sin);

			// grid.render() raises these sound flags, and they are played and cleared here so each
			// event sounds once.
			if (grid.play_impact) {
				if (use_sounds) snd_impact.play();
				grid.play_impact = false;
			}
			if (grid.play_boom) {
				if (use_sounds) snd_boom.play();
				grid.play_boom = false;
			}
			if (grid.play_explode_stone) {
				if (use_sounds) snd_bam.play();
				grid.play_explode_stone = false;
			}

			// darken everything outside the light circle around the robot
			if (light_alpha_cr > 0) {
				// The light mask is a cutout around the robot plus four black rectangles that
				// cover the rest of the view. Its half-size is light × 128, where light is (1 -
				// alpha) × 5 + light_level plus a small wobble. Example: alpha 1 and light_level 2
				// give a 256-unit half-size, and the mask widens as alpha fades.
				batch.setColor(1.0f, 1.0f, 1.0f, light_alpha_cr);
				float light = ((1 - light_alpha_cr) * 5 + robo.light_level) + 0.1f * waver_sin;
				float top = fr.planePoints[2].y - fr.planePoints[1].y;

				float x = robo.robo_pos_cr.x + 64 - light * 128;
				float x2 = robo.robo_pos_cr.x + light * 128 + 64;
				float y = robo.robo_pos_cr.y + 64 - light * 128;
				float y2 = robo.robo_pos_cr.y + light * 128 + 64;


				batch.draw(reg_cut, x, y, x2 - x, y2 - y);

				batch.draw(reg_black, fr.planePoints[0].x, fr.planePoints[1].y, x - fr.planePoints[0].x, top);
				batch.draw(reg_black, x2, fr.planePoints[1].y, fr.planePoints[1].x - x, top);
				batch.draw(reg_black, x, y2, x2 - x, fr.planePoints[2].y - y2);
				batch.draw(reg_black, x, fr.planePoints[1].y, x2 - x, y - fr.planePoints[1].y);

				batch.setColor(1.0f, 1.0f, 1.0f, 1f);
			}

			// During the tutorial the current tutorial message replaces the robot's own text.
			text_to_show = robo.getText();

			if (tutorial) {
				text_to_show = Texts.tutorial_msg[tutorial_progress];
			}

			robo.speaking = text_to_show.length() > 0;

			if (current_slot_used >= 0) {
				robo.render(batch, 0.1f * waver_sin);
				// While a scan runs, the arrow and diamond icons are rotated by the angle from the
				// robot to grid.position_diamond plus 180 degrees.
				if (robo.scan_time > 0) {
					Vector2 vec = grid.position_diamond.cpy();
					vec.sub(robo.robo_pos_cr);
					float w = vec.angle() + 180;
					batch.draw(reg_arrow, robo.robo_pos_cr.x - 128 - 32 * waver_sin, robo.robo_pos_cr.y, 32 * waver_sin + 192, 64, 64, 128, 1, 1, w);
					batch.draw(grid.reg_diamond, robo.robo_pos_cr.x - 192 - 16 * waver_sin, robo.robo_pos_cr.y, 16 * waver_sin + 256, 64, 128, 128, 0.75f, 0.75f, w);
				}
			}
			// The UFO is drawn only when it is below the top edge of the view.
			if (ufo_cr.y < fr.planePoints[2].y) {

				batch.draw(reg_ufo, ufo_cr.x - 192 + 64 + 50 * waver_sin_slow, ufo_cr.y + 10 * waver_sin);
			}


			if (robo.speaking  && !show_menu && !show_releaseinfo) {
				show_text(text_to_show);
			}

		} else {
			// background
			Gdx.gl.glClearColor(0.4f, 0.5f, 1.0f, 1);
			// Without a running game, only the robot and its speech bubble are drawn over the
			// scrolling background, and only when it has something to say.
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			batch.begin();

			if (robo != null) {
				robo.speaking = robo.getText().length() > 0;
			}
			
			if (robo != null && robo.speaking) {
				batch.setProjectionMatrix(cam.combined);
				Frustum fr = cam.frustum;
				this.robo.render_loading(batch, (int) cam.position.x - 64, (int) cam.position.y, true);
				this.grid.render_scrolling(batch, cam.position.y - 128, fr.planePoints[0].x, fr.planePoints[1].x, 0);
				
				show_text(robo.getText());
			}
		}

		// From here on everything is drawn in UI coordinates with the grid's transform reset.
		batch.setProjectionMatrix(cam_ui.combined);
		batch.setTransformMatrix(Grid.transform_reset);

		if (!game_pause) {

			float e = (robo.energy_cur / robo.energy_max);

			// Any overlay, dialog or the tutorial hides the energy bar, except tutorial step 7,
			// which shows it.
			if (show_map || show_releaseinfo || show_menu || current_modal_type != MODAL_NONE || tutorial) {
				if (tutorial && tutorial_progress == 7) {
					draw_energy_bar(e, waver_sin);
				}
			} else {
				draw_energy_bar(e, waver_sin);
			}

			// Only one overlay draws, in this order: release notes, inventory, shop, menu, and
			// otherwise the play HUD.
			if (show_releaseinfo) {
				
				batch.setColor(1.0f, 1.0f, 1.0f, 0.8f);
				batch.draw(reg_black, 0, 0, current_width, current_height);
				batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
				
				patch_menu.draw(batch, win_x, win_y, win_w, win_h);

				fnt.draw(batch, GAME_VERSION + " - " + Texts.RECENT_CHANGES + ":", 80, current_height - 80);
				String text = Texts.RELEASE_INFO[release_info_page];

				fnt.draw(batch, text, 160, current_height - 200, current_width - 320, Align.left, true);

				if (release_info_page > 0) {
					batch.draw(reg_arrow, 16, current_height / 2 - 128, 128, 256);
				}
				if (release_info_page < Texts.RELEASE_INFO.length - 1) {
					batch.draw(reg_arrow, current_width - 16, current_height / 2 - 128, -128, 256);
				}
				batch.draw(reg_ok, current_width - 320, 118);
				
			} else
				
			if (show_inventory) {
				patch_menu.draw(batch, win_x, win_y, win_w, win_h);

				but_left.Render(batch, win_x, win_cy);
				but_right.Render(batch, win_x + win_w, win_cy);
				but_slot1.Render(batch, win_cx, win_y + win_h - 128);

				batch.draw(grid.get_item_region(inventory_item), win_cx - 64, win_y + win_h - 128 - 64, 64, 64, 128, 128, 2, 2, 0);

				but_slot1.TextLeft(batch, fnt, Texts.item_name[inventory_item]);
				but_slot1.TextRight(batch, fnt, robo.inventory[inventory_item] + Texts.IN_INVENTORY);
				fnt.draw(batch, Texts.item_desc[inventory_item], win_x + 128, win_y + win_h - 128 - 128, win_w - 256, Align.left, true);

				if (robo.inventory[inventory_item] > 0) {
					but_ok.Render(batch, win_x + win_w - 512, win_y + 128);
				}
				but_cancel.Render(batch, win_x + win_w - 256, win_y + 128);
				
			} else 
				
			if (show_shop) {
				
				batch.setColor(1.0f, 1.0f, 1.0f, 0.8f);
				batch.draw(reg_black, 0, 0, current_width, current_height);
				batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
				
				patch_menu.draw(batch, win_x, win_y, win_w, win_h);

				but_left.Render(batch, win_x, win_cy);
				but_right.Render(batch, win_x + win_w, win_cy);
				but_cancel.Render(batch, win_x + win_w - 256, win_y + 128);

				int price = 0;
				int levl = 0;
				if (this.shop_page < Robo.LEVEL_MAX) {
					price = robo.level_costs[shop_page];
					levl = robo.levels[shop_page] + 1;
				} else if (shop_page == 6) {
					price = Field.PRICE_DYN2;
				} else if (shop_page == 5) {
					price = Field.PRICE_DYN1;
				} else if (shop_page == 7) {
					price = Field.PRICE_SCAN;
				}

				if (shop_page < Robo.LEVEL_MAX) {
					batch.draw(reg_shop[shop_page], win_x + 128, win_y + win_h - 208);
					fnt.draw(batch, Texts.shop_label[shop_page] + " Level "+ levl, win_x + 128 + 136, win_y + win_h - 64 - 26);
				} else {
					
					if (shop_page == 5) {
						batch.draw(grid.reg_items[Grid.ITEM_DYN1], win_x + 128, win_y + win_h - 208);
					}
					if (shop_page == 6) {
						batch.draw(grid.reg_items[Grid.ITEM_DYN2], win_x + 128, win_y + win_h - 208);
					}
					if (shop_page == 7) {
						batch.draw(grid.reg_items[Grid.ITEM_SCAN], win_x + 128, win_y + win_h - 208);
					}
					
					fnt.draw(batch, Texts.shop_label[shop_page], win_x + 128 + 136, win_y + win_h - 64 - 26);
				}
				
				fnt.draw(batch, "$ " + price, win_x + 128 + 136, win_y + win_h - 64 - 86);
				fnt.draw(batch, Texts.shop_desc[shop_page], win_x + 32 + 128, win_y + win_h - 256, win_w - 320, Align.left, true);

				if (robo.robo_money >= price) {
					but_buy.Render(batch, win_x + win_w - 512, win_y + 128);
				} else {
					but_cancel.TextLeft(batch, fnt, Texts.NO_MONEY);
				}
				
			} else if (show_menu) {
				
				batch.setColor(1.0f, 1.0f, 1.0f, 0.8f);
				batch.draw(reg_black, 0, 0, current_width, current_height);
				batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
				
				patch_menu.draw(batch, win_x, win_y, win_w, win_h);

				// The three slot columns sit at the centre and at plus or minus a third of the
				// window width, the same columns mytouchDown() tests.
				int space = (win_w) / 3;

				if (this.menu_page == MENU_PAGE_MAIN) {
					but_slot1.Render(batch, win_cx - space, win_cy);
					but_slot1.TextCenter(batch, fnt, Texts.NEW);

					if (is_demo) {
						fnt.draw(batch, Texts.NO_SAVE_DEMO, win_cx - space + 160, win_cy + 140, win_w / 2 + space, Align.left, true);
					} else 	
					if (has_slot[0] || has_slot[1] || has_slot[2]) {
						but_slot2.Render(batch, win_cx, win_cy);
						but_slot2.TextCenter(batch, fnt, Texts.LOAD);
					} else {
						fnt.draw(batch, Texts.NO_SAVE_FOUND, win_cx - 160, win_cy + 140);
					}

					if (current_slot_used >= 0 && !is_demo) {
						but_slot3.Render(batch, win_cx + space, win_cy);
						but_slot3.TextCenter(batch, fnt, Texts.SAVE);
					}
					
					if (current_slot_used >= 0) {
						but_ok.Render(batch, win_x + win_w - 128, win_y + 128);
						but_ok.TextLeft(batch, fnt, Texts.RESUME);

						if (!is_demo) {
							but_restart.Render(batch, win_cx, win_y + win_h - 128);
							but_restart.TextCenter(batch, fnt, Texts.RESTART_LEVEL);
							but_restart.TextLeft(batch, fnt, "Level: " + grid.getCurrentLevel());
						}
					}
					but_exit.Render(batch, win_x + 128, win_y + 128);
					but_exit.TextRight(batch, fnt, Texts.EXIT);
					
					fnt.draw(batch, GAME_VERSION, 0, win_y + win_h - 32, win_w + win_x - 64, Align.right, false);
					
					
					but_config.Render(batch, win_cx - 70, win_y + 128);
					but_stat.Render(batch, win_cx + 70, win_y + 128);

				} else if (this.menu_page == MENU_PAGE_STATS) {
					
					if (robo != null) {
						for (int i = 0; i < robo.stat_prepared.length;i++) {
							fnt.draw(batch, robo.stat_prepared[i][0], win_x + 128, win_y + win_h - 128 - 64 * i);
							fnt.draw(batch, robo.stat_prepared[i][1], win_x + 128, win_y + win_h - 128 - 64 * i, win_w - 256, Align.right, false);
						}
					}
					but_ok.Render(batch, win_x + win_w - 128, win_y + 128);
					but_ok.TextLeft(batch, fnt, Texts.BACK);
					
				} else if (this.menu_page == MENU_PAGE_SETTINGS) {
					
					but_sound.Render(batch, win_x + 128, win_cy + 140);
					but_sound.TextRight(batch, fnt, Texts.PLAY_SOUNDS);
					
					if (!is_desktop) {
						but_rumble.Render(batch, win_x + 128, win_cy);
						but_rumble.TextRight(batch, fnt, Texts.USE_RUMBLE);
					}
					

					if (!is_desktop) {
						fnt.draw(batch, Texts.VOLUME_CONTROL1, win_x + 128, win_y + 192);
						fnt.draw(batch, Texts.VOLUME_CONTROL2, win_y + 128, win_y + 128);
					}

					but_restart.Render(batch, win_x + win_w - 328, win_y + win_h - 256);
					but_restart.TextCenter(batch, fnt, Texts.language_labels[Texts.lang]);
					but_restart.TextTop(batch, fnt, Texts.TXT_LANG);

					but_ok.Render(batch, win_x + win_w - 128, win_y + 128);
					but_ok.TextLeft(batch, fnt, Texts.BACK);
					
					// The privacy button is resized every frame from the current window width
					// before it is drawn.
					but_privacy.w = win_w/2;
					but_privacy.h = 128;
					but_privacy.Render(batch, win_w/2/2 + 296, win_y + 20);
					but_privacy.TextCenter(batch, fnt, Texts.TXT_PRIVACY);
				
				} else if (this.menu_page == MENU_PAGE_DIFFI) {
					
					fnt.draw(batch, Texts.SELECT_DIFFICULT, 0, current_height / 2 + 270, current_width, Align.center, false);
					
					patch_menu.draw(batch, current_width / 2 - 100 - space, current_height / 2, 200, 200);
					fnt.draw(batch, Texts.DIFFI_NORMAL, current_width / 2 - 100 - space, current_height / 2 + 170, 200, Align.center, false);
					
					patch_menu.draw(batch, current_width / 2 - 100, current_height / 2, 200, 200);
					fnt.draw(batch, Texts.DIFFI_MEDIUM, current_width / 2 - 100, current_height / 2 + 170, 200, Align.center, false);
					
					patch_menu.draw(batch, current_width / 2 - 100 + space, current_height / 2, 200, 200);
					fnt.draw(batch, Texts.DIFFI_HARD, current_width / 2 - 100 + space, current_height / 2 + 170, 200, Align.center, false);
					
					grid.render_single_block(batch, Field.FIELD_MUD, current_width / 2 - 100 - space + 20, current_height / 2 + 30, 80);
					grid.render_single_block(batch, Field.FIELD_ROCK, current_width / 2 - 100 - space + 100, current_height / 2 + 30, 80);
					
					grid.render_single_block(batch, Field.FIELD_GRANITE, current_width / 2 - 20, current_height / 2 + 30, 80);
					grid.render_single_block(batch, Field.FIELD_LAVA, current_width / 2 - 100 + space + 80, current_height / 2 + 30, 80);
					
					fnt.draw(batch, "+", current_width / 2 - 60, current_height / 2 + 90);
					fnt.draw(batch, "+", current_width / 2 - 100 + space + 40, current_height / 2 + 90);
					
					but_cancel.Render(batch, current_width - 200, 282);
					fnt.draw(batch, Texts.BACK, 0, 308, current_width - 274, Align.right, false);
					
				} else if (this.menu_page == MENU_PAGE_LEVL) {
					// Shows level menu_level_page and the next two. Entries above phone_max_level
					// are shown as locked or left out, and the arrows appear only when more levels
					// lie on that side.
					fnt.draw(batch, "SELECT A LEVEL", 0, current_height / 2 + 270, current_width, Align.center, false);
					patch_menu.draw(batch, current_width / 2 - 100 - space, current_height / 2, 200, 200);
					fnt.draw(batch, "LEVEL\n" + (menu_level_page ), current_width / 2 - 100 - space, current_height / 2 + 130, 200, Align.center, false);
					
					if (menu_level_page > phone_max_level - 1) {
						patch_menu.draw(batch, current_width / 2 - 100, current_height / 2, 200, 200);
						fnt.draw(batch, "LOCKED", current_width / 2 - 100, current_height / 2 + 130, 200, Align.center, false);
					} else {
						patch_menu.draw(batch, current_width / 2 - 100, current_height / 2, 200, 200);
						fnt.draw(batch, "LEVEL\n" + (menu_level_page + 1), current_width / 2 - 100, current_height / 2 + 130, 200, Align.center, false);
					}
					if (menu_level_page <= phone_max_level - 2) {
						patch_menu.draw(batch, current_width / 2 - 100 + space, current_height / 2, 200, 200);
						fnt.draw(batch, "LEVEL\n" + (menu_level_page + 2), current_width / 2 - 100 + space, current_height / 2 + 130, 200, Align.center, false);
					}
					
					if (menu_level_page > 1) {
						batch.draw(reg_arrow, 16, current_height / 2 - 28, 128, 256);
					}
					if (menu_level_page < phone_max_level - 3) {
						batch.draw(reg_arrow, current_width - 16, current_height / 2 - 28, -128, 256);
					}
					
					batch.draw(reg_no, current_width - 264, 218, 128, 128); 
					fnt.draw(batch, "Cancel", 0, 308, current_width - 274, Align.right, false);
					
					
				} else {

					but_slot1.Render(batch, win_cx - space, win_cy);

					if (menu_page == MENU_PAGE_LOAD) {
						fnt.draw(batch, Texts.LOAD_SLOT, 0, win_y + win_h - 128, current_width, Align.center, false);
					}
					if (menu_page == MENU_PAGE_SAVE) {
						fnt.draw(batch, Texts.SAVE_SLOT, 0, win_y + win_h - 128, current_width, Align.center, false);
					}
					if (menu_page == MENU_PAGE_NEW) {
						fnt.draw(batch, Texts.CREATE_NEW, 0, win_y + win_h - 128, current_width, Align.center, false);
					}

					but_slot1.TextTop(batch, fnt, SLOT1);
					if (has_slot[0]) {
						this.robo.render_loading(batch, win_cx - space - 64, win_cy - 54);
						// Saves from before version 8 report level 0, which is shown as "???".
						but_slot1.TextBottom(batch, fnt, "Level "+(this.level_slot[0] > 0?this.level_slot[0]:"???"));
					} else {
						but_slot1.TextBottom(batch, fnt, Texts.EMPTY);
					}

					// Without SD on mobile only the phone slot is drawn, with an SD error message
					// instead of the other two.
					if (!has_sd && !is_desktop) {
						if (!is_desktop) {
							fnt.draw(batch, Texts.SD_ERROR, current_width / 2 - 160, current_height / 2 + 140);
						}
					} else {

						but_slot2.Render(batch, win_cx, win_cy);
						but_slot3.Render(batch, win_cx + space, win_cy);

						but_slot2.TextTop(batch, fnt, SLOT2);
						but_slot3.TextTop(batch, fnt, SLOT3);
						if (has_slot[1]) {
							this.robo.render_loading(batch, win_cx - 64, win_cy - 54);
							but_slot2.TextBottom(batch, fnt, "Level "+(this.level_slot[1] > 0?this.level_slot[1]:"???"));
						} else {
							but_slot2.TextBottom(batch, fnt, Texts.EMPTY);
						}
						if (has_slot[2]) {
							this.robo.render_loading(batch, win_cx + space - 64, win_cy - 54);
							but_slot3.TextBottom(batch, fnt, "Level "+(this.level_slot[2] > 0?this.level_slot[2]:"???"));
						} else {
							but_slot3.TextBottom(batch, fnt, Texts.EMPTY);
						}

					}


					but_cancel.Render(batch, win_x + win_w - 128, win_y + 128);
					but_cancel.TextLeft(batch, fnt, Texts.CANCEL);

					fnt.draw(batch, Texts.DELETE_SLOT, win_x + 128, win_y + 128 + 26);

				}


				// Same header label as the loading scene, sized to the current header text.
				float cx = fnt_menu.getLayouts().first().width - 32;
				batch.draw(robo.robo_body, -32, current_height - 64, 64, 32, 128, 64, 2, 2, 225);
				batch.draw(robo.robo_head2, 64 - 32, current_height - 64 - 32, 64, 32, 128, 64, 2, 2, 225);
				batch.draw(texture, 128, current_height - 100, 512, 256, 64, 64);
				batch.draw(texture, 192, current_height - 100, cx, 64, 576, 256, 5, 64, false, false);
				batch.draw(texture, 192 + cx, current_height - 100, 576, 256, 64, 64);
				
				fnt_menu.draw(batch);
				
				
				// Clock box in the lower-left corner, formatted with datfmt.
				patch_menu.draw(batch, 20, 20, 256, 128);
				fnt.draw(batch, datfmt.format(Calendar.getInstance().getTime()), 20, 106, 256, Align.center, false);
				
			} else {
				if (!show_map && current_modal_type == MODAL_NONE && !tutorial) {
					// top bar
					float d = banner_height * display_scale;
					// The tool strip is lifted by banner_height × display_scale. Underground, the
					// ladder and support counters pulse red once they reach zero.
					batch.draw(reg_tools1, 0, d);
					batch.draw(reg_tools3, 256, d, current_width - 256, 128);

					float x = current_width - 400, x2 = x - 180;

					if (!robo.is_top()) {

						if (robo.count_ladder <= 0) {
							batch.setColor(1.0f, 0.5f - 0.5f * waver_sin, 0.5f - 0.5f * waver_sin, 1.0f);
							batch.draw(reg_bil, x, current_height - 64);
							batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
						} else {
							batch.draw(reg_bil, x, current_height - 64);
						}

						if (robo.count_support <= 0) {
							batch.setColor(1.0f, 0.5f - 0.5f * waver_sin, 0.5f - 0.5f * waver_sin, 1.0f);
							batch.draw(reg_bil, x2, current_height - 64);
							batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
						} else {
							batch.draw(reg_bil, x2, current_height - 64);
						}

						batch.draw(reg_lad, x + 8, current_height - 64);
						batch.draw(reg_pil, x2 + 8, current_height - 64);

						fnt.draw(batch, "" + robo.count_support, x2 + 64, current_height - 8);
						fnt.draw(batch, "" + robo.count_ladder, x + 64, current_height - 8);
					}
					fnt.draw(batch, "" + robo.count_storage, 0, d + 40, 108, Align.center, false);

					// While autorun is active, the right-edge button that mytouchDown() tests is
					// drawn; otherwise the parachute button pulses there whenever can_para() is
					// true.
					if (autorun_y != 0) {
						batch.draw(reg_arrow, current_width - 128, current_height / 2 - 94, 32, 64, 64, 128, 2.0f + waver_sin * 0.5f, 2.0f + waver_sin * 0.5f, 90);
						batch.draw(reg_arrow, current_width - 128, current_height / 2 + 94, 32, 64, 64, 128, 2.0f + waver_sin * 0.5f, 2.0f + waver_sin * 0.5f, -90);
						patch_menu.draw(batch, current_width - 256, current_height / 2 + 22, 400, 90);
						fnt.draw(batch, Texts.INSTANT, current_width - 190, current_height / 2 + 18 + 76);
					} else if (robo.can_para()) {
						float w = 1.15f + 0.15f * waver_sin;
						batch.draw(reg_rect, current_width - 256, current_height / 2 - 64, 96, 96, 192, 192, w, w, 0);
						batch.draw(robo.robo_para, current_width - 256 + 32, current_height / 2 - 64 + 32, 64, 64, 128, 128, w, w, 0);
					}
					
					if (show_self_ad) {
						DrawSelfAds();
					}
					
				} else if (tutorial && tutorial_progress == 16) {
					float d = banner_height * display_scale;
					batch.draw(reg_tools1, 0, d);
					batch.draw(reg_tools3, 256, d, current_width - 256, 128);
				} else if (show_map) {
					batch.draw(reg_bil, current_width - 420, current_height - 64);
					fnt.draw(batch, "" + robo.grid_cr_x, current_width - 420, current_height - 8, 167, Align.center, false);
				}

				// The depth and map button shows whenever no dialog or tutorial is open, and also
				// at tutorial step 15.
				if (tutorial && tutorial_progress == 15) {
					batch.draw(reg_map, current_width - 220, current_height - 150);
					fnt.draw(batch, grid.getDepth(robo) + "m", current_width - 220, current_height - 8, 167, Align.center, false);
				} else if (current_modal_type == MODAL_NONE && !tutorial) {
					batch.draw(reg_map, current_width - 220, current_height - 150);
					fnt.draw(batch, grid.getDepth(robo) + "m", current_width - 220, current_height - 8, 167, Align.center, false);
				}
			}
		}

		// Dialog buttons are drawn at the spots process_input_modal() tests; without a cancel
		// button, the lone OK pulses.
		if (current_modal_type > MODAL_NONE) {
			if (!show_menu && !show_releaseinfo) {
				if (show_cancel_button) {
					batch.draw(reg_ok, current_width / 2 - 248, current_height / 2);
					batch.draw(reg_no, current_width / 2 + 152, current_height / 2);
				} else {
					float w = 1.0f + 0.1f * waver_sin;
					batch.draw(reg_ok, current_width / 2 - 248, current_height / 2, 49, 49, 98, 98, w, w, 0);
				}
			}
		}

		batch.end();
	}
	
	/**
	 * Draws the ad along the bottom-right edge: the ad icon, the robot and a label stretched to
	 * the ad text width. The label's start x is width - cx - 246, the same edge myTouchUp() uses
	 * for the tap zone.
	 */
	private void DrawSelfAds() {
		
		float cx = fnt_ads.getLayouts().first().width - 50;
		
		float x = current_width - cx - 246;
		
		batch.draw(texture_ads, current_width - 190, -10, 200, 200, 130, 130, 124, 124, false, false);
		
		batch.draw(robo.robo_body, x - 170, -32, 64, 32, 128, 64, 2, 2, 0);
		batch.draw(robo.robo_head2, x - 170, 64 - 32, 64, 32, 128, 64, 2, 2, 0);
		
		batch.draw(texture, x, 16, 512, 256, 64, 64);
		batch.draw(texture, x + 64, 16, cx, 64, 576, 256, 5, 64, false, false);
		batch.draw(texture, x + 64 + cx, 16, 576, 256, 64, 64);
		
		fnt_ads.draw(batch);
	}

	/**
	 * e is the energy fraction. Below 0.1 the battery flashes red, and the bar is e × 215 wide, so
	 * 0.5 gives 107.5 units. Parachute icons spread across 52 units centred at x 252: with 2 of
	 * them the spacing is 26 and they sit at 239 and 265.
	 */
	private void draw_energy_bar(float e, float waver_sin) {
		if (e < 0.1f) {
			float g = 0.0f;
			float b = 0.0f;
			float r = (1 + waver_sin) * 0.5f;

			batch.setColor(r, g, b, 1.0f);
			batch.draw(reg_battery, 0, current_height - 96);
			batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		} else {
			batch.draw(reg_battery, 0, current_height - 96);
		}
		batch.draw(reg_bar, 86, current_height - 41, e * 215, 29);

		
		
		
//HINT: parachute zaehler
		
		if (robo.count_parachute > 0) {
			float spacing = 52.0f / robo.count_parachute;

			float prev = 252 - (robo.count_parachute - 1) * 0.5f * spacing;
			
			for (int i = 0; i < robo.count_parachute; i++) {
				batch.draw(robo.robo_para, prev + i * spacing, current_height - 84, 32, 32);
			}
		}

		// Underground the bar shows the new-robot button, with a bouncing arrow once the robot is
		// dead. In the top row it shows money and, outside dialogs and the tutorial, the save
		// button and the next-level button.
		if (robo.grid_cr_y < grid.sy - 1) {
			batch.draw(reg_cl, 320, current_height - 98);
			if (robo.is_dead) {
				batch.draw(reg_arrow, 336, current_height - 220 - waver_sin * 20, 32, 64, 64, 128, 2, 2, 270);
			}
		} else {
			
			
			
			fnt.draw(batch, "$ " + robo.robo_money, 320, current_height);

			if (current_modal_type == MODAL_NONE && !tutorial) {
				

				batch.draw(reg_rect, 10, current_height - 256);
				
				float size20 = 0.1f * waver_sin + 1.0f;						
				batch.draw(reg_sav, 42, current_height - 220, 32, 32, 60, 60, size20, size20, 0);
				
				if (grid.diamond_carried) {
					
					batch.draw(reg_rect, 10, current_height - 256 - 138);
					
					batch.draw(reg_nxt, 42, current_height - 220 - 138, 32, 32, 60, 60, size20, size20, 0);
					
				}
				
			}
		}
	}

	/**
	 * The bubble is laid out against the current UI width and drawn 140 units above the robot's
	 * world position.
	 */
	private void show_text(String txt) {

		if (txt != fnt_text) {
			bubble.setText(txt, current_width);
		}
		bubble.render(batch, robo.robo_pos_cr.x, robo.robo_pos_cr.y + 140);
	}

	/**
	 * Saving runs on a worker thread and exits afterwards if close_app() asked for it. Without a
	 * save handler, only the demo reports that saving is unavailable.
	 */
	private void do_save(final int t_slot) {

		if (save_handler!=null) {
			
			start_loading(Texts.SAVING);
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					do_save_blocking(t_slot);
					end_loading();
					
					if (wanna_close) {
						do_exit_screen();
					}
				}
			}).start();
			
			

		} else {
			if (is_demo) {
				robo.fade_text("No Saving in DEMO, sorry");
			}
		}
	}
	
	/**
	 * Both conditions must hold, and a refresher must exist, before an interstitial is requested.
	 */
	private void interstitial() {
		if (adfree_passtru!=5)
		if (interstitial_counter <= 0) {
			if (refresher!=null) {
				refresher.interstitial();
			}
		}
	}

	/**
	 * Requests an ad update and maybe an interstitial, then reads the whole save on a worker
	 * thread. On success the slot is remembered in "slot" and the menu closes. A missing file or a
	 * read error shows a message, clears current_slot_used and reopens the menu.
	 */
	private void do_load(final int t_slot) {
		
		if (refresher!=null) {
			refresher.update_ad();
		}
		
		interstitial();
		
		if (save_handler!=null) {
			
			start_loading(Texts.LOADING);
			
		
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					int success = RoboMinerGame.LOAD_OK;
			
					DataInputStream aLoadStream = null;
					
					try {
						
						
						aLoadStream = new DataInputStream(new BufferedInputStream(save_handler.load(t_slot)));

						load(aLoadStream, true);
						
						aLoadStream.close();

						// Set only after the whole read succeeded, so a failed load never leaves a
						// half-loaded slot marked as in use.
						current_slot_used = t_slot;

						Preferences prefs = Gdx.app.getPreferences("state");
						prefs.putInteger("slot", current_slot_used);
						prefs.flush();

					} catch (FileNotFoundException e) {
						success = RoboMinerGame.LOAD_NOFILE;
					} catch (IOException ioe) {
						success = RoboMinerGame.LOAD_READERROR;
						try {
							if (aLoadStream != null) {
								aLoadStream.close();
							}
						} catch (IOException ioe2) {
						}
					}

					if (success == RoboMinerGame.LOAD_OK) {
						show_menu = false;
						
						
					} else if (success == RoboMinerGame.LOAD_NOFILE) {
						setMenuText("File not found");
						menu_text_switch_counter = 0;
						current_slot_used = -1;
						show_menu = true;
					} else if (success == RoboMinerGame.LOAD_READERROR) {
						setMenuText("File is corrupt");
						menu_text_switch_counter = 0;
						current_slot_used = -1;
						show_menu = true;
					}
					
					end_loading();
					
				}
			}).start();
			
			
		}
	}

	/**
	 * Layout: version, level, max depth, light alpha, map pivot x and y, a dialog id, the tutorial
	 * flag and progress, then the grid's and the robot's own blocks. load() must read the same
	 * fields in the same order.
	 */
	public void save(DataOutputStream stream, int version) throws IOException {
		stream.writeInt(version);
		stream.writeInt(grid.getCurrentLevel());
		stream.writeInt(robo.max_depth);
		stream.writeFloat(light_alpha_to);
		stream.writeFloat(cam_map_pivot.x);
		stream.writeFloat(cam_map_pivot.y);
		// The modal-type field is always written as MODAL_NONE, so loading reopens no dialog.
		// load() still reads it as an int, so the field has to stay to keep the layout aligned.
		stream.writeInt(MODAL_NONE);
		stream.writeBoolean(tutorial);
		stream.writeInt(tutorial_progress);
		grid.save(stream);
		robo.save(stream);
	}

	/**
	 * Reads a saved game. With full == false only the header is read.
	 * 
	 * @return the level stored in the save
	 */
	public int load(DataInputStream stream, boolean full) throws IOException {
		// A save older than version 8 has two booleans and an int here and reports level 0; newer
		// saves give the level and then an int that is skipped. With full false, reading stops
		// after this header, which check_slots() uses to label each slot without touching the game
		// state.
		int version = stream.readInt();
		int level;
		if (version < 8) {
			// older save format without level information
			stream.readBoolean();
			stream.readBoolean();
			stream.readInt();
			level = 0;
		} else {
			level = stream.readInt();
			stream.readInt();
		}
		if (full) {
			// Both the current and the target alpha are set, so the darkness does not fade in
			// again after a load.
			light_alpha_cr = light_alpha_to = stream.readFloat();
			cam_map_pivot.x = stream.readFloat();
			cam_map_pivot.y = stream.readFloat();
			int modal_type = stream.readInt();
			if (modal_type != MODAL_GAME_DELETE_SLOT1 && modal_type != MODAL_GAME_DELETE_SLOT2 && modal_type != MODAL_GAME_DELETE_SLOT3) {
				// A stored dialog id is reopened, except the slot-deletion prompts.
				modal(modal_type);
			}
			tutorial = stream.readBoolean();
			tutorial_progress = stream.readInt();
			grid.load(stream, version);
			robo.load(stream, version);
			// If neither the loaded grid nor the robot holds a diamond, a new one is placed, so
			// every loaded level has one to find.
			if (!grid.diamond_exists_on_load && !robo.has_diamond) {
				grid.place_diamond();
			}
		}
		return level;
	}

	@Override
	public void resize(int w, int h) {

		
		
		// On mobile the UI height is about 800 units (ds = 800 / h); on desktop the scale is fixed
		// at 2. A 1920×1080 screen gives ds ≈ 0.741 and a UI of about 1422×800, while a 1280×720
		// desktop window gives 2560×1440.
		float ds = 800.0f / h;
		if (is_desktop) ds = 2.0f;
		
		display_scale = ds;
		cam_zoom_to = ds;
		cam_zoom_cr = ds;

		// Both cameras are rebuilt on every resize; the world camera is centred on the robot once
		// one exists.
		cam = new OrthographicCamera(w, h);
		cam.translate(w / 2, h / 2, 0);
		cam.zoom = ds;
		
		if (robo != null) {
			cam.position.set(robo.robo_pos_cr.x, robo.robo_pos_cr.y, 0);
		}
		
		cam.update();

		current_width = (int) (w * ds);
		current_height = (int) (h * ds);

		cam_ui = new OrthographicCamera(current_width, current_height);
		cam_ui.translate(current_width / 2, current_height / 2, 0);
		cam_ui.update();

		if (is_desktop) {
			win_cx = current_width / 2;
			win_cy = current_height / 2;
			
			// On desktop the window is a fixed 1472×832, centred; on mobile it fills the screen
			// minus 64-unit margins.
			win_w = 1472;
			win_h = (512 + 128 + 64 + 128);
			
			win_x = win_cx - win_w / 2;
			win_y = win_cy - win_h / 2;
		} else {
			win_x = 64;
			win_y = 64;
			
			win_cx = current_width / 2;
			win_cy = current_height / 2;

			win_w = current_width - 128;
			win_h = current_height - 128;
		}

		
		

	}

	
	boolean show_shop = false;
	boolean show_menu = false;
	int menu_page = MENU_PAGE_MAIN;
	int menu_level_page = 0;
	int shop_page = 0;

	int win_x = 0;
	int win_y = 0;
	int win_cx = 0;
	int win_cy = 0;
	int win_w = 0;
	int win_h = 0;

	/**
	 * Opening the menu rescans the slots, closes every other overlay and restarts the header
	 * rotation at its first text.
	 */
	private void open_menu() {
		open_menu(MENU_PAGE_MAIN);
	}
	
	private void open_menu(int page) {
		check_slots();

		show_menu = true;
		show_shop = false;
		show_inventory = false;
		show_releaseinfo = false;
		menu_page = page;

		menu_text_index = -1;
		menu_text_switch_counter = 10.0f;

	}

	int menu_text_index = 0;
	float menu_text_switch_counter = 0;

	float waver = 0;
	float waver_slow = 0;
	float light_alpha_cr = 0;
	float light_alpha_to = 0;

	Vector2 cam_map_pivot = new Vector2();

	/**
	 * The text is laid out at (178, current_height - 42), next to the header's left cap, and the
	 * rotation timer restarts so the text stays 3 s.
	 */
	private void setMenuText(String txt) {
		fnt_menu.setText(txt, 0, 0);
		fnt_menu.setPosition(128 + 50, current_height - 42);
		menu_text_switch_counter = 0;
	}

	/**
	 * Filled by check_slots(): whether each slot holds a save, and the level read from its header.
	 */
	boolean[] has_slot = new boolean[3];
	int[] level_slot = new int[3];

	boolean has_sd = true;
	
	/**
	 * Without a save handler every slot reads as empty. Otherwise each slot is checked (slots 1
	 * and 2 only with SD) by reading its header only, and the highest level found raises
	 * phone_max_level, which is stored again. A header read error after the file opened keeps
	 * has_slot true with level 0, which the menu shows as "???".
	 */
	private void check_slots() {
		
		if (save_handler == null) {
			has_slot[0] = false;
			has_slot[1] = false;
			has_slot[2] = false;
			
			level_slot[0] = 0;
			level_slot[1] = 0;
			level_slot[2] = 0;
			
			return;
		}
		
		has_sd = save_handler.has_sd();
		
		for (int i = 0; i < 3; i++) {
			

			has_slot[i] = false;
			level_slot[i] = 0;
			
			if (i == 0 || has_sd) {
				// check slot file
				DataInputStream aLoadStream = null;
				try {
					aLoadStream = new DataInputStream(save_handler.load(i));

					has_slot[i] = true;

					
					level_slot[i] = load(aLoadStream, false);
					
					if (level_slot[i] > phone_max_level) {
						phone_max_level = level_slot[i];
					}
					
					
					aLoadStream.close();

				} catch (FileNotFoundException e) {
					has_slot[i] = false;

				} catch (IOException ioe) {
					try {
						if (aLoadStream != null) {
							aLoadStream.close();
						}
					} catch (IOException ioe2) {
					}
				}
				
			}
		}

		Preferences prefs = Gdx.app.getPreferences("state");
		prefs.putInteger("maxlevel", phone_max_level);
		prefs.flush();
	}

	/**
	 * touch_time is how long the current press has been held. autorun_y is the active direction (1
	 * up, -1 down, 0 off). The tmp values hold the candidate direction recorded on press, which
	 * becomes active after a 0.5 s hold.
	 */
	float touch_time = 0;
	float autorun_time = 0;
		
	int autorun_x = 0;
	int autorun_y = 0;
	int tmp_autorun_x = 0;
	int tmp_autorun_y = 0;
	
	
	
	/**
	 * The UI size in UI units, set by resize() and read by every layout and hit test.
	 */
	static int current_height = 600;
	static int current_width = 800;
	

	/**
	 * display_scale is the base zoom. cam_zoom_to is the target zoom, and cam_zoom_cr the smoothed
	 * zoom that render() moves 10% toward the target each frame.
	 */
	float display_scale = 1;
	float cam_zoom_to = 1.0f;
	float cam_zoom_cr = 1.0f;
	
	/**
	 * Shared scratch vector: the handlers unproject into it before reading it, and render() reuses
	 * it as the camera target, so it holds nothing between calls.
	 */
	Vector3 cam_vec = new Vector3();
	
	
	void do_exit_screen() {
		Gdx.app.exit();
	}
	
	/**
	 * Farewell screen drawn while full_close is set: the UFO, the robot, an exit bubble and a
	 * swinging hammer, animated with the same phase counters as render().
	 */
	void render_exit_screen () {
		float delta = Gdx.graphics.getDeltaTime();
		
		waver += delta * 1000;
		waver_slow += delta * 100;

		if (waver > 360) {
			waver = 0;
		}
		if (waver_slow > 360) {
			waver_slow = 0;
		}

		float waver_sin = MathUtils.sinDeg(waver);
		float waver_sin_slow = MathUtils.sinDeg(waver_slow);
		
		
		bubble.setText(Texts.ROBO_EXIT_MESSAGE, current_width/2 - 128);
		
		// background
		Gdx.gl.glClearColor(0.4f, 0.5f, 1.0f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		batch.setProjectionMatrix(cam_ui.combined);
		batch.setTransformMatrix(Grid.transform_reset);
		batch.begin();
		


		batch.draw(reg_ufo, current_width /2 + current_width /4  - 128 + 50 * waver_sin_slow, current_height - 200 + 10 * waver_sin);
		
		
		float x = current_width - 246;
		
		batch.draw(robo.robo_body, x - 170, -32, 64, 32, 128, 64, 2, 2, 0);
		batch.draw(robo.robo_head2, x - 170, 64 - 32, 64, 32, 128, 64, 2, 2, 0);
		
		bubble.render(batch, current_width /2 + current_width /4  - 64, 160);
		
		batch.draw(robo.hamr[1], x - 148, -32 - 32.0f, 0, 32, 128, 64, 2.5f, 2.5f, 100 + waver_sin * 35);
		
		
		
		
		batch.end();
		
	}
	
}
