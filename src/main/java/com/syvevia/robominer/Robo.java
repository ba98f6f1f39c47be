/*
 * Models the mining robot: its grid cell, smoothed pixel positions, energy, storage, ladders,
 * parachutes, upgrade levels, money and statistics. Input calls the move methods, which step into
 * walkable cells, set a dig target, or place a ladder. update(delta) then advances the fall, the
 * eased movement, the digging through grid.dig and the text timers each frame. checkFalling chains
 * a fall one cell at a time. render draws from robo_pos_cr, robo_pos_body and robo_pos_head, which
 * trail each other by lerp, and save and load share one fixed field order.
 */
package com.syvevia.robominer;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public class Robo {

	/**
	 * Indices into levels and level_costs, one per upgrade kind.
	 */
	static final int LEVEL_BATTERY=0;
	static final int LEVEL_STORAGE=1;
	static final int LEVEL_SENSORS=2;
	static final int LEVEL_DRILL=3;
	static final int LEVEL_PARA=4;
	
	/**
	 * Length of levels and level_costs, and the level count written first by save.
	 */
	static final int LEVEL_MAX=5;
	
	/**
	 * Vertical pixel offsets for the head, body and legs. When the robot is dead, render draws
	 * head and body at the legs offset, so the sprite collapses to leg height.
	 */
	static final int ROBO_HEAD_DISPLACE=44;
	static final int ROBO_BODY_DISPLACE=10;
	static final int ROBO_LEGS_DISPLACE=-20;
	
	/**
	 * robo_pos_to is the pixel position of the current cell, taken from Field sx/sy. update eases
	 * robo_pos_cr toward it.
	 */
	public Vector2 robo_pos_to=new Vector2();
	public Vector2 robo_pos_cr=new Vector2();
	
	/**
	 * The body lerps 80% toward robo_pos_cr and the head 80% toward the body each frame, so the
	 * upper parts lag slightly behind.
	 */
	Vector2 robo_pos_head=new Vector2();
	Vector2 robo_pos_body=new Vector2();
	Vector2 robo_pos_legs=new Vector2();
		
	/**
	 * Two hammer frames; update flips the hammer index every frame to alternate them.
	 */
	TextureRegion[] hamr=new TextureRegion[2];
	
	boolean has_talked_about_stone=false;
	boolean has_talked_about_grani=false;
	boolean has_talked_about_lavas=false;
	
	float leg_rotator=0f;
	
	/**
	 * Indexed by ore type. A true entry makes the first dig of that ore show its name and price
	 * once. init resets all entries to true.
	 */
	boolean[] ore_firsttime=new boolean[Field.GEM_MAX];
		
	public String[][] stat_prepared;
	
	/**
	 * Leg swing values from update_sincos; both are 0 while the robot is neither moving nor
	 * falling.
	 */
	float sin=0;
	float cos=0;
	
	/**
	 * Facing: -1 is left and 1 is right; render mirrors the sprite for right.
	 */
	int dir=-1;
	
	/**
	 * 0 or 1, used as the index into hamr; load clamps it to that range.
	 */
	int hammer=0;
	float hammer_angle=0f;
	
	boolean hammer_horizontal = true;
	
	float energy_cur=0f;
	float energy_max=1000f;
	
	public int robo_money=0;
	/**
	 * Value of ore dug but not yet counted in robo_money; reset_to_top and init(reset_all) set it
	 * back to 0.
	 */
	public int robo_money_unsold=0;
	
	public int stat_fields_digged=0;
	public int stat_anz_died=0;
	public int stat_anz_bombed=0;
	public int stat_anz_ores=0;
	public int stat_anz_moved=0;
	
	float drill_speed=1f;
	
	boolean is_dead=false;
	
	boolean has_diamond=false;
	
	/**
	 * Per-item counts; load recomputes items_in_inventory as their sum.
	 */
	int[] inventory=new int[Grid.ITEM_MAX];
	int items_in_inventory=0;
	
	int[] levels=new int[LEVEL_MAX];
	/**
	 * Initial prices only; update_levels overwrites every entry from the current levels.
	 */
	public int[] level_costs=new int[] {100,120,140,160,5000};
	
	public int max_depth=0;
	
	/**
	 * Floored and passed to grid.explore as the reveal radius, so 1.5 reveals 1 and 2.0 reveals 2.
	 */
	float light_level=1.5f;
	
	int grid_cr_x=0;
	int grid_cr_y=0;
	
	boolean moving=false;
	boolean digging=false;
	boolean falling=false;
	
	boolean para_use=false;
	
	float scan_time=0f;	
	
	/**
	 * A fraction of 1000 px/s. It grows by 5 per second up to 1, is held at 0.5 under a parachute,
	 * and returns to 0.1 once a fall ends.
	 */
	float falling_speed=0.1f;
	
	/**
	 * Cell being dug; update passes it to grid.dig while digging is true.
	 */
	int dig_x=0;
	int dig_y=0;
	
	/**
	 * Current supplies. The max_ values below are the caps set by update_levels. count_storage is
	 * the number of ore slots left.
	 */
	int count_ladder=10;
	int count_support=10;
	int count_storage=10;
	int count_parachute=0;
	
	int max_ladder=10;
	int max_support=10;
	int max_storage=10;
	int max_parachute=0;
	
	/**
	 * Cells dropped in the current fall, not counted while the parachute is open. A value above 3
	 * at landing kills.
	 */
	int falling_count=0;
	
	Grid grid=null;
	
	/**
	 * Ten offsets in -5..4 (nextInt(10)-5), cycled by getVibro to shake sprites while digging.
	 */
	int[] vibros=new int[10];
	int vibro_count=0;
	
	/**
	 * While non-empty, getText returns this ahead of the fade text and the self text.
	 */
	private String robo_text="";
	
	private String robo_fade_text="";
	/**
	 * Seconds left for robo_fade_text; update counts it down.
	 */
	float show_robo_fade_text=0f;
	
	String robo_self_text="";
	
	/**
	 * Every sprite is cut by pixel rectangle from the one atlas texture passed in. After that the
	 * grid is stored, the shake table is filled and the inventory is cleared.
	 */
	public Robo(Texture tile_tex_ore, Grid grid) {
		robo_head=new TextureRegion(tile_tex_ore, 0, 256, 128, 64);
		robo_head2=new TextureRegion(tile_tex_ore, 256, 256, 128, 64);
		robo_head_dead=new TextureRegion(tile_tex_ore, 384, 256, 128, 64);
		
		robo_body=new TextureRegion(tile_tex_ore, 128, 256, 128, 64);
		
		robo_legs=new TextureRegion(tile_tex_ore, 0, 320, 64, 64);
		robo_para=new TextureRegion(tile_tex_ore, 896, 710, 128, 128);
		hamr[0]=new TextureRegion(tile_tex_ore, 64, 320, 128, 64);
		hamr[1]=new TextureRegion(tile_tex_ore, 64, 384, 128, 64);
		
		this.grid=grid;
		
		Random rand=new Random();
		for (int i=0;i<10;i++) {
			vibros[i]=rand.nextInt(10)-5;
		}
		reset_inventory();
	}
	
	boolean speaking=false;
	
	boolean play_falling=false;
	
	/**
	 * Passing an empty string lets getText fall back to the fade or self text.
	 */
	public void speak(String text) {
		robo_text=text;
	}

	public boolean is_top() {
		if (grid==null) {
			return true;
		}
		
		// True on the top row (grid.sy-1), and also when no grid is attached.
		return (grid_cr_y>=grid.sy-1);
	}
	
	public void prepare_stats() {
		// Builds label/value string pairs from the counters as they are now; call it again after
		// they change.
		stat_prepared=new String[][] {
				{Texts.STAT_LOST, stat_anz_died+""},
				{Texts.STAT_DIGGED, stat_fields_digged+""},
				{Texts.STAT_BOMBED, stat_anz_bombed+""},
				{Texts.STAT_FOUND, stat_anz_ores+""},
				{Texts.STAT_MILAGE, stat_anz_moved+" m"}				
		};
	}
	
	public boolean can_para() {
		// The parachute opens only after more than one cell of free fall, once per fall, with one
		// in stock, and not when dead.
		return (falling && falling_count>1 && !para_use && count_parachute>0 && !is_dead);
	}
	
	public void start_para() {
		if (falling && !para_use) {
			para_use=true; // starts parachute
			// Zeroing the count and the fact that checkFalling stops counting under para_use mean
			// a parachute landing is never fatal.
			falling_count=0;
			count_parachute--;
		}
	}
	
	/**
	 * The low-energy warning fires only on the call that crosses 30% of energy_max. For example,
	 * with energy_max 300 the limit is 90, so going from 90.3 to 89.8 warns and later drains do
	 * not.
	 */
	private void sub_energy(float energy) {
		float oldenergy=energy_cur;
		energy_cur-=energy;
		float max_30p=energy_max*0.3f;
		if (oldenergy>max_30p && energy_cur<=max_30p) {
			fade_text(Texts.ROBO_RUNOUT);
		}
	}
	
	/**
	 * Priority: spoken text, then fade text while its timer is positive, then the self text set by
	 * update.
	 */
	public String getText() {
		if (robo_text.length()>0) {
			return robo_text;
		} else if (show_robo_fade_text>0) {
			return robo_fade_text;
		}
		return robo_self_text;
	}
	
	/**
	 * Derives every stat and price from levels. For example, battery level 2 gives energy_max 450
	 * and cost 700, drill level 2 gives speed 2.5, and sensors level 2 gives light 2.5 (radius 2)
	 * and cost 220+4*200=1020.
	 */
	public void update_levels() {
		light_level=1.5f;
		light_level+=levels[LEVEL_SENSORS]*0.5f;
		
		energy_max=150f+150f*levels[LEVEL_BATTERY];
		drill_speed=1f+0.75f*levels[LEVEL_DRILL];
		
		max_storage=10+levels[LEVEL_STORAGE]*5;
		
		// Ladder and support caps grow with the storage level too: at level 1 there are 14 ladders
		// and 7 supports.
		max_ladder=10+levels[LEVEL_STORAGE]*4;
		max_support=5+levels[LEVEL_STORAGE]*2;
		
		max_parachute=levels[LEVEL_PARA];
		
		// costs
		level_costs[LEVEL_BATTERY]=100+levels[LEVEL_BATTERY]*300; // battery
		level_costs[LEVEL_STORAGE]=120+levels[LEVEL_STORAGE]*200; // storage
		level_costs[LEVEL_SENSORS]=220+levels[LEVEL_SENSORS]*levels[LEVEL_SENSORS]*200; // sensors
		level_costs[LEVEL_DRILL]=160+levels[LEVEL_DRILL]*300; // drill speed
		level_costs[LEVEL_PARA]=5000+levels[LEVEL_PARA]*5000; // parachute
		
	}
	
	/**
	 * Returns 0 without advancing when shake is false, so only shaking parts consume the sequence.
	 */
	public int getVibro(boolean shake) {
		if (shake==false) {
			return 0;
		}
		
		int vib=vibros[vibro_count];
		
		vibro_count++;
		
		if (vibro_count>=vibros.length) {
			vibro_count=0;
		}
		
		return vib;
	}
	
	private void reset_inventory() {
		for (int i=0;i<Grid.ITEM_MAX;i++) {
			inventory[i]=0;
		}
		items_in_inventory=0;
	}
	
	/**
	 * Refills storage and parachutes but not ladders, and clears unsold money and the inventory. A
	 * carried diamond is dropped on the cell the robot leaves.
	 */
	public void reset_to_top(int crx, int cry) {
		count_storage=max_storage;
		count_parachute=max_parachute;
		
		robo_money_unsold=0;
		
		reset_inventory();
		
		// drop diamond
		if (has_diamond) {
			Field f=grid.get(grid_cr_x, grid_cr_y);
			if (f!=null) {
				f.special=Field.SPECIAL_DIAMOND;
			}			
		}
		
		falling=false;
		para_use=false;
		falling_count=0;
		
		has_diamond=false;
		
		// Searches row cry-1 outward from crx, checking distance inc to the left, then to the
		// right, while both are empty without a ladder. It stops at the first side that isn't,
		// with left taking priority. For example, if (crx,cry-1) is empty and (crx-1,cry-1) is
		// rock, inc reaches 1 and crx becomes crx-1. A null cell ends the search at the last
		// adjusted value.
		int inc=0;
		boolean found=false;
		
		while (!found) {
			Field f=grid.get(crx-inc, cry-1);
			
			if (f==null) {
				break;
			}
			
			if (f.type==Field.FIELD_EMPTY && !f.hasLadder) {
				
				// right?
				
				Field f2=grid.get(crx+inc, cry-1);
				
				if (f2==null) {
					break;
				}
				
				if (f2.type==Field.FIELD_EMPTY && !f2.hasLadder) {
					
					inc++;
					
					continue;
				} else {
					crx+=inc;
					break;
				}
			} else {
				crx-=inc;
				break;
			}
		}
		
		
		grid_cr_x=crx;
		grid_cr_y=cry;
		
		int casx=0;
		int casy=0;
		
		casx=grid.sx/2;
		
		Field cas=grid.get(grid_cr_x, grid_cr_y);
		
		// If no field exists at the chosen cell, the pixel position comes from the middle column
		// of that row, or else from column 0 of grid.getTop(). grid_cr_x/y keep the chosen cell.
		if (cas==null) {
			// unprobated place, take first platform
			cas=grid.get(grid.sx/2, grid_cr_y);
			if (cas==null) {
				cas=grid.get(0, grid.getTop());
			}
			casx=cas.sx;
			casy=cas.sy;
		} else {
			casx=cas.sx;
			casy=cas.sy;
		}
		
		robo_pos_to.set(casx, casy);
		robo_pos_cr.set(casx, casy);
				
		robo_pos_head.set(casx, casy);
		robo_pos_body.set(casx, casy);
		robo_pos_legs.set(casx, casy);
		
		is_dead=false;
		
		robo_self_text="";
		
		show_robo_fade_text=0;
		
		// Mileage is counted per trip; makeDead zeroes it too.
		stat_anz_moved=0;
	}
	
	/**
	 * grid.get must return a field for (x,y), because f.sx is read without a null check. With
	 * reset_all, the levels are zeroed and update_levels runs before explore, so the reveal radius
	 * matches level 0.
	 */
	public void init(int x, int y, boolean reset_all) {
		grid_cr_x=x;
		grid_cr_y=y;
		
		if (reset_all) {
			for (int i=0;i<LEVEL_MAX;i++) {
				levels[i]=0;
			}
			update_levels();
		}
		
		grid.explore(grid_cr_x, grid_cr_y, MathUtils.floor(light_level));
				
		Field f=grid.get(grid_cr_x, grid_cr_y);
		
		int casx=f.sx;
		int casy=f.sy;
		
		is_dead=false;
		
		robo_pos_to.set(casx, casy);
		robo_pos_cr.set(casx, casy);
				
		robo_pos_head.set(casx, casy);
		robo_pos_body.set(casx, casy);
		robo_pos_legs.set(casx, casy);
		
		robo_self_text="";
		
		show_robo_fade_text=0;
		
		// Only a full reset clears money, inventory and statistics. The ore first-time flags below
		// reset on every call.
		if (reset_all) {
			robo_money_unsold=0;
			robo_money=0;
			
			for (int i=0;i<Grid.ITEM_MAX;i++) {
				inventory[i]=0;
			}
			items_in_inventory=0;
			
			stat_anz_bombed=0;
			stat_anz_died=0;
			stat_anz_ores=0;
			stat_fields_digged=0;
			stat_anz_moved=0;
		}
		
		for (int i=0;i<ore_firsttime.length;i++) {
			ore_firsttime[i]=true;
		}
	}

	/**
	 * The cell changes tentatively and is restored when grid.get has no field there. Only a
	 * successful move counts mileage, reveals the area and sets the new pixel target. Vertical
	 * moves keep the current facing.
	 */
	private void move_dir(int dx, int dy) {
		int ox=grid_cr_x;
		int oy=grid_cr_y;
		
		grid_cr_x+=dx;
		grid_cr_y+=dy;
		
		Field f=grid.get(grid_cr_x, grid_cr_y);
		
		if (f==null) {
			grid_cr_x=ox;
			grid_cr_y=oy;
			return;
		}
		
		stat_anz_moved++;
		
		grid.explore(grid_cr_x, grid_cr_y, MathUtils.floor(light_level));
		
		robo_pos_to.x=f.sx;
		robo_pos_to.y=f.sy;
		
		if (dx<0) {
			dir=-1;
		} else if (dx>0) {
			dir=1;
		}
		
		// The diamond is taken and a mystery field goes to the grid. Both are cleared so each
		// triggers once.
		if (f!=null && f.special>0) {
			// special field
			
			if (f.special>0) {
				switch (f.special) {
					case Field.SPECIAL_DIAMOND:
						diamond_found();
						
						f.special=Field.SPECIAL_NONE;
						break;
					case Field.SPECIAL_MYSTERY:
						grid.do_mystery_field(f, this);
						
						f.special=Field.SPECIAL_NONE;
						break;
				}
			}
			
		}
	}
		
	private void diamond_found() {
		fade_text(Texts.ROBO_FOUND);
		
		has_diamond=true;
	}
	
	/**
	 * Shows text for the default 1.5 seconds.
	 */
	public void fade_text(String text) {
		fade_text(text, 1.5f);
	}
	
	public void fade_text(String text, float t) {
		robo_fade_text=text;
		show_robo_fade_text=t;
	}
	
	/**
	 * Order matters: smash death is checked first, so the self text already reads "Ouch..." on the
	 * same frame.
	 */
	public void update(float delta) {
		
		if (show_robo_fade_text>0) {
			show_robo_fade_text-=delta;
		}
		
		Field fd=grid.get(this.grid_cr_x, grid_cr_y);
		
		if (fd!=null && fd.canSmash()) {
			// death because smashed
			makeDead();
		}
		
		if (is_dead) {
			robo_self_text="Ouch...";
		} else if (falling_count>3) {
			robo_self_text="AAAAAAH!";
		} else if (energy_cur<=0f) {
			robo_self_text=Texts.ROBO_OUTOFENERGY;
		} else {
			robo_self_text="";
		}
		
		if (scan_time>0) {			
			scan_time-=delta;
		}
		
		// update robo pos
		if (falling) {
			robo_pos_cr.y-=1000f*delta*falling_speed;
			if (robo_pos_cr.y<robo_pos_to.y) {
				falling=false;
				robo_pos_cr.y=robo_pos_to.y;
				
				if (!checkFalling()) {
					falling_speed=0.1f;
				}
			}
			
			falling_speed+=delta*5f;
			
			if (falling_speed>1f) {
				falling_speed=1f;
			}
			
			if (para_use) {
				falling_speed=0.5f;
			}
			
			// Runs in addition to the lerp below, so while falling the body and head follow twice
			// per frame and lag less.
			robo_pos_body.lerp(robo_pos_cr, 0.8f);
			robo_pos_head.lerp(robo_pos_body, 0.8f);
		}
		
		if (moving) {
			// Eases x 20% per frame and y 30% (y only when not falling, since the fall drives it),
			// then snaps once within 5 px.
			robo_pos_cr.x=robo_pos_cr.x*0.8f+robo_pos_to.x*0.2f;
			
			if (!falling) {
				robo_pos_cr.y=robo_pos_cr.y*0.7f+robo_pos_to.y*0.3f;
			}
			
			if (moving) {
				if (robo_pos_cr.cpy().sub(robo_pos_to).len()<5f) {
					robo_pos_cr.set(robo_pos_to);
					
					moving=false;
				}
			}
		}
		
		robo_pos_body.lerp(robo_pos_cr, 0.8f);
		robo_pos_head.lerp(robo_pos_body, 0.8f);
		
		// digging
		if (digging) {
			
			// Digging costs 10 energy per second whether or not the cell clears this frame.
			sub_energy(10f*delta);
			
			// Fetched before grid.dig so the ore type can still be read from it after the dig
			// succeeds.
			Field fdig=grid.get(dig_x, dig_y);
			
			if (grid.dig(dig_x, dig_y, delta*drill_speed)) {
				// dig field is cleared now
				
				if (fdig!=null) {
					stat_fields_digged++;
					
					if (fdig.type_ore>0) {
						stat_anz_ores++;
						
						// got ore
						
						if (ore_firsttime[fdig.type_ore]) {
							fade_text(Texts.ROBO_THATS+Texts.ore_names[fdig.type_ore]+"\n$ "+Field.ore_money[fdig.type_ore]+Texts.ROBO_EACH);
							ore_firsttime[fdig.type_ore]=false;
						}
						
						
						// Ore earns money only while storage slots remain, but it is removed from
						// the field either way.
						if (count_storage>0) {
							robo_money_unsold+=Field.ore_money[fdig.type_ore];
							
							count_storage--;
							
							if (count_storage<=0) {
								fade_text(Texts.ROBO_STORAGENOWFULL);
							}
						} else {
							fade_text(Texts.ROBO_STORAGEFULL);
						}
					}
					
					// remove ore
					fdig.type_ore=Field.ORE_NONE;
				}
				
				// move into the cleared field
				
				if (!checkFalling()) {
					
					if (dig_y<grid_cr_y) {
						moveDown();
					} else if (dig_x<grid_cr_x) {
						moveLeft();
					} else if (dig_x>grid_cr_x) {
						moveRight();
					} 
				}
				
				digging=false;
			}
		}
		
		if (!moving && !falling) {
			cos=0;
			sin=0;
		} else {
			update_sincos(delta);
		}
		
		// The frame flips every update, so the hammer animates at the frame rate.
		if (hammer==0) {
			hammer=1;
		} else {
			hammer=0;
		}
		
		// Clamps overdrawn energy to zero and stops any dig in progress.
		if (energy_cur<0f) {
			energy_cur=0f;
			
			digging=false;
		}
	}
	
	public void update_sincos(float delta) {
		// Advances 1000 degrees per second. On reaching 360 it resets to 0, dropping the excess.
		leg_rotator+=delta*1000f;
		if (leg_rotator>=360f) {
			leg_rotator=0;
		}
		
		sin=MathUtils.sinDeg(leg_rotator);
		cos=MathUtils.cosDeg(leg_rotator);
	}
	
	/**
	 * Each call moves at most one cell down. While the fall animation runs it returns true at
	 * once, and update() calls it again on arrival, so a fall proceeds cell by cell. Empty or
	 * support cells below without a ladder cause a fall. Landing after more than 3 cells kills;
	 * for example, a 4-cell drop is fatal.
	 */
	public boolean checkFalling() {
		if (falling) {
			return true;
		}
		
		Field fh=grid.get(grid_cr_x, grid_cr_y);
		
		if (fh!=null && fh.hasLadder) {
			// on ladder no falling
			falling=false;
		} else {
			Field f=grid.get(grid_cr_x, grid_cr_y-1);
			
			if (f!=null && ((f.type==Field.FIELD_EMPTY && !f.hasLadder) 
						|| (f.type==Field.FIELD_SUPPORT && !f.hasLadder))) {		
				
				if (!para_use) {
					falling_count++;
				}
				
				// Set once per fall, when the fourth counted cell (the first fatal depth) begins.
				if (falling_count==4) {
					play_falling=true;
				}
				
				this.move_dir(0, -1);			
				
				falling=true;
				digging=false;
			} else {
				falling=false;
			}
		}
		
		// Also reached on every call while standing, so falling_count and para_use persist only
		// during a fall.
		if (!falling) {
			if (falling_count>3) {// enough to die
				makeDead();
				
	        } 
			
			falling_count=0;
			falling=false;
			
			para_use=false;
		}
		
		return falling;
	}
	
	public void makeDead() {
		// Deaths are counted once, even though update calls this every frame while the cell is
		// smashable.
		if (!is_dead) {
			stat_anz_died++;
		}
		stat_anz_moved=0;
		
		is_dead=true;
		energy_cur=0;
		
		// The diamond stays on the death cell so it can be picked up again.
		if (has_diamond) {
			Field f=grid.get(grid_cr_x, grid_cr_y);
			if (f!=null) {
				f.special=Field.SPECIAL_DIAMOND;
				has_diamond=false;
			}
		}
	}
	
	/**
	 * No energy or falling ends the call with no effect. A walk costs 0.5 energy and may start a
	 * fall. A diggable cell only sets the target, and update does the digging over time.
	 */
	public void moveLeft() {
		if (energy_cur<=0) {
			return;
		}
		
		if (falling) {
			return;
		}		
		
		if (grid_cr_x<=0) {
			return;
		}
		
		final Field f=grid.get(grid_cr_x-1, grid_cr_y);
		
		if (f==null) {
			return;
		}
		
		if (f.canWalk()) {
			digging=false;
			move_dir(-1, 0);
			moving=true;
			hammer_angle=180;
			sub_energy(0.5f);
			
			checkFalling();
		} else if (f.canDig()) {
			digging=true;
			hammer_horizontal=true;
			dir=-1;
			dig_x=grid_cr_x-1;
			dig_y=grid_cr_y;
			hammer_angle=180;
		} else if (!f.canDig()) {
			talk_about_nodig(f);
		}
	}
	
	/**
	 * Each blocking type (rock, granite, lava) triggers the message once per Robo object; init and
	 * reset_to_top leave these flags alone.
	 */
	public void talk_about_nodig(Field f) {
		if (f.type==Field.FIELD_ROCK && !has_talked_about_stone) {
			fade_text(Texts.ROBO_NODIG);
			has_talked_about_stone=true;
		} else  if (f.type==Field.FIELD_GRANITE && !has_talked_about_grani) {
			fade_text(Texts.ROBO_NODIG);
			has_talked_about_grani=true;
		} else  if (f.type==Field.FIELD_LAVA && !has_talked_about_lavas) {
			fade_text(Texts.ROBO_NODIG);
			has_talked_about_lavas=true;
		}
	}
	
	public void moveRight() {
		if (energy_cur<=0) {
			return;
		}
		
		if (falling) {
			return ;
		}
		
		// Stops at the right edge; moveLeft stops at column 0.
		if (grid_cr_x>=grid.sx-1) {
			return;
		}
		
		final Field f=grid.get(grid_cr_x+1, grid_cr_y);
		
		if (f==null) {
			return;
		}
		
		if (f.canWalk()) {
			digging=false;
			move_dir(1, 0);
			moving=true;
			hammer_angle=0;
			sub_energy(0.5f);
			
			checkFalling();
		} else if (f.canDig()) {
			digging=true;
			hammer_horizontal=true;
			dig_x=grid_cr_x+1;
			dig_y=grid_cr_y;
			hammer_angle=0;
			dir=1;
		} else if (!f.canDig()) {
			talk_about_nodig(f);
		}
	}
	
	/**
	 * Has no row bound; a null field below ends the call.
	 */
	public void moveDown() {
		if (energy_cur<=0) {
			return;
		}
		
		if (falling) {
			return;
		}
		
		final Field f=grid.get(grid_cr_x, grid_cr_y-1);
		
		if (f==null) {
			return;
		}
		
		if (f.canWalk()) {
			move_dir(0, -1);
			moving=true;
			sub_energy(0.5f);
			
			checkFalling();
		} else if (f.canDig()) {
			digging=true;
			hammer_horizontal=false;
			dig_x=grid_cr_x;
			dig_y=grid_cr_y-1;
			hammer_angle=-90;
		} else if (!f.canDig()) {
			talk_about_nodig(f);
		}
	}
	
	public void moveUp() {
		if (energy_cur<=0) {
			return;
		}
		
		if (falling) {
			return;
		}
		
		final Field myf=grid.get(grid_cr_x, grid_cr_y);
		
		if (myf==null) {
			return;
		}
		
		final Field f=grid.get(grid_cr_x, grid_cr_y+1);
		
		if (f==null) {
			return ;
		}
		
		// Climbing needs a ladder on the current cell. If it has none, one is placed when stock
		// remains, and the robot climbs in the same call. The warnings come at the last ladder and
		// at one fifth of max_ladder, for example at 2 when max_ladder is 10. Climbing does not
		// call checkFalling.
		if (f.type==Field.FIELD_EMPTY || f.type==Field.FIELD_SUPPORT) {
			if (!myf.hasLadder) {
				// you can place a ladder
				
				if (count_ladder>0) {
					// build ladder
					
					myf.hasLadder=true;
					count_ladder--;
					
					if (count_ladder<=0) {
						fade_text(Texts.ROBO_LASTLADDER);
					} else if (count_ladder==max_ladder/5) {
						fade_text(Texts.ROBO_LOWLADDER);
					}
				} else {
					fade_text(Texts.ROBO_NOLADDER);
				}
			}
			
			// move over ladder
			if (myf.hasLadder && myf.canWalk()) {
				digging=false;
				moving=true;
				move_dir(0, 1);
				sub_energy(0.5f);
			}
			
		} else if (f.canDig()) {			
			digging=true;
			hammer_horizontal=false;
			dig_x=grid_cr_x;
			dig_y=grid_cr_y+1;
			hammer_angle=90;
		} else if (!f.canDig()) {
			talk_about_nodig(f);
		}
	}
	
	public void render_loading(SpriteBatch g, int x, int y) {
		render_loading(g,x,y,false);
	}
	
	/**
	 * Draws at fixed coordinates without shake; the talking flag picks the open-mouth head.
	 */
	public void render_loading(SpriteBatch g, int x, int y, boolean talking) {
		g.draw(robo_legs, (x+32)-10*sin, y+cos*2.0f+ROBO_LEGS_DISPLACE);
		g.draw(robo_body, x, (y+ROBO_BODY_DISPLACE));
		g.draw(robo_legs, x+32+10*sin, y-cos*2.0f+ROBO_LEGS_DISPLACE);
		
		int dy=ROBO_HEAD_DISPLACE;
		
		if (talking) {
			g.draw(robo_head2, x, y+dy);
		} else {
			g.draw(robo_head, x, y+dy);
		}
	}
	
	TextureRegion robo_head;
	TextureRegion robo_head2;
	TextureRegion robo_head_dead;
	
	TextureRegion robo_body;
	TextureRegion robo_legs;
	
	TextureRegion robo_para;
	
	public void render(SpriteBatch g, float anim_cr) {
		
		int dy=0;
		int dybod=0;
		
		// When dead, the head and body are drawn at legs height.
		if (is_dead) {
			dy=ROBO_LEGS_DISPLACE;
			dybod=ROBO_LEGS_DISPLACE;
		} else {
			dy=ROBO_HEAD_DISPLACE;
			dybod=ROBO_BODY_DISPLACE;
		}
		
		if (falling && para_use) {
			// The parachute is drawn above the head, rotated by anim_cr*100 degrees around point
			// (64,0) of the region.
			g.draw(robo_para, robo_pos_head.x, robo_pos_head.y+64, 64, 0, 128,128,  1, 1, anim_cr*100);
		}
		
		if (dir<0) {
		
			// face left
			g.draw(robo_legs, robo_pos_cr.x+32-10*sin, robo_pos_cr.y+cos*2.0f+ROBO_LEGS_DISPLACE);
			
			// Each getVibro call advances the shake sequence, so the body, head and hammer shake
			// by different offsets. Horizontal digging shakes x and vertical digging shakes y.
			g.draw(robo_body, robo_pos_body.x+getVibro(digging && hammer_horizontal), robo_pos_body.y+dybod+getVibro(digging && !hammer_horizontal));
			
			g.draw(robo_legs, robo_pos_cr.x+32+10*sin, robo_pos_cr.y-cos*2.0f+ROBO_LEGS_DISPLACE);
			
			if (is_dead) {
				g.draw(robo_head_dead, robo_pos_head.x+getVibro(digging && hammer_horizontal), robo_pos_head.y+dy+getVibro(digging && !hammer_horizontal));
			} else {
				if (speaking) {
					g.draw(robo_head2, robo_pos_head.x+getVibro(digging && hammer_horizontal), robo_pos_head.y+dy+getVibro(digging && !hammer_horizontal));
				} else {
					g.draw(robo_head, robo_pos_head.x+getVibro(digging && hammer_horizontal), robo_pos_head.y+dy+getVibro(digging && !hammer_horizontal));
				}
			}
			
		} else {
			
			// Facing right, the sprites are mirrored by a negative width, with x shifted by that
			// width so they land in the same place.
			g.draw(robo_legs, robo_pos_cr.x+32+64+10*sin, robo_pos_cr.y+cos*2.0f+ROBO_LEGS_DISPLACE, -64, 64);
			
			g.draw(robo_body, robo_pos_body.x+128+getVibro(digging && hammer_horizontal), 
						robo_pos_body.y+dybod+getVibro(digging && !hammer_horizontal), 
						-128, 64);
			
			g.draw(robo_legs, robo_pos_cr.x+32+64-10*sin, robo_pos_cr.y-cos*2.0f+ROBO_LEGS_DISPLACE, -64, 64);
			
			if (is_dead) {
				g.draw(robo_head_dead, robo_pos_head.x+getVibro(digging && hammer_horizontal), robo_pos_head.y+dy+getVibro(digging && !hammer_horizontal));
			} else {
				if (speaking) {
					g.draw(robo_head2, robo_pos_head.x+getVibro(digging && hammer_horizontal), robo_pos_head.y+dy+getVibro(digging && !hammer_horizontal));
				} else {
					g.draw(robo_head, robo_pos_head.x+128+getVibro(digging && hammer_horizontal), robo_pos_head.y+dy+getVibro(digging && !hammer_horizontal), -128, 64);
				}
			}
		}
		
		
		if (digging) {
			// The hammer is drawn rotated by hammer_angle around point (0,32), near its left edge,
			// so it points toward the dig cell.
			g.draw(hamr[hammer], robo_pos_cr.x+64+getVibro(digging && hammer_horizontal), 
						robo_pos_body.y+10+getVibro(digging && !hammer_horizontal), 
						0, 32, 128, 64, 1, 1, hammer_angle);
		}
	}
	
	/**
	 * The field order must match load exactly. Arrays are written with their length first so load
	 * can read them.
	 */
	public void save(DataOutputStream f) throws IOException {
		f.writeFloat(robo_pos_to.x);
		f.writeFloat(robo_pos_to.y);
				
		f.writeInt(count_ladder);
		f.writeInt(count_support);
		f.writeInt(count_storage);
		
		f.writeInt(count_parachute);
		
		f.writeBoolean(has_diamond);
		f.writeBoolean(is_dead);
		
		f.writeInt(dig_x);
		f.writeInt(dig_y);
		
		f.writeBoolean(digging);
		f.writeInt(dir);
		f.writeInt(falling_count);
		
		f.writeBoolean(falling);
		
		f.writeBoolean(para_use); // since save version 11
		
		f.writeFloat(energy_cur);
				
		f.writeInt(grid_cr_x);
		f.writeInt(grid_cr_y);
		
		f.writeInt(hammer);
		f.writeBoolean(hammer_horizontal);
		f.writeFloat(hammer_angle);
		
		f.writeInt(robo_money);
		f.writeInt(robo_money_unsold);
		
		f.writeInt(stat_anz_bombed);
		f.writeInt(stat_anz_died);
		f.writeInt(stat_anz_moved);
		f.writeInt(stat_anz_ores);
		f.writeInt(stat_fields_digged);
		
		f.writeInt(LEVEL_MAX);		
		for (int i=0;i<LEVEL_MAX;i++) {
			f.writeInt(levels[i]);
		}
		
		f.writeInt(inventory.length);
		for (int i=0;i<inventory.length;i++) {
			f.writeInt(inventory[i]);
		}
		
		f.writeInt(ore_firsttime.length);
		for (int i=0;i<ore_firsttime.length;i++) {
			f.writeBoolean(ore_firsttime[i]);
		}
	}
	
	public void load(DataInputStream f, int save_version) throws IOException {
		// The stored pixel position is used only when grid.get has no field for the loaded cell;
		// otherwise the position is taken from the cell below.
		robo_pos_to.x=robo_pos_cr.x=f.readFloat();
		robo_pos_to.y=robo_pos_cr.y=f.readFloat();
				
		count_ladder=f.readInt();
		count_support=f.readInt();
		count_storage=f.readInt();
		
		// Older saves lack later fields and get defaults instead: parachute count and para_use
		// before version 11, falling before 12, statistics before 9, inventory before 5, ore flags
		// before 7.
		if (save_version>=11) {
			count_parachute=f.readInt();
		} else {
			count_parachute=0;
		}
		
		// Saves before version 3 contain one extra boolean here, which is read and discarded to
		// keep the stream aligned.
		if (save_version<3) {
			// not needed
			f.readBoolean();
		}
			
		has_diamond=f.readBoolean();
		is_dead=f.readBoolean();
		
		dig_x=f.readInt();
		dig_y=f.readInt();
		
		digging=f.readBoolean();
		dir=f.readInt();
		
		falling_count=f.readInt();
		
		if (save_version>=12) {
			falling=f.readBoolean();
		} else {
			falling=false;
		}
		
		if (save_version>=11) {
			para_use=f.readBoolean();
		} else {
			para_use=false;
		}
		
		energy_cur=f.readFloat();
		
		grid_cr_x=f.readInt();
		grid_cr_y=f.readInt();
		
		Field fd=grid.get(grid_cr_x, grid_cr_y);
		
		if (fd!=null) {
			robo_pos_to.x=robo_pos_cr.x=fd.sx;
			robo_pos_to.y=robo_pos_cr.y=fd.sy;
		}
		
		hammer=f.readInt();
		// The value indexes hamr, so anything outside 0..1 is replaced by 0.
		if (hammer>1 || hammer<0) {
			hammer=0;
		}
		
		hammer_horizontal=f.readBoolean();
		hammer_angle=f.readFloat();
		
		robo_money=f.readInt();
		robo_money_unsold=f.readInt();
		
		if (save_version>=9) {
			stat_anz_bombed=f.readInt();
			stat_anz_died=f.readInt();
			stat_anz_moved=f.readInt();
			stat_anz_ores=f.readInt();
			stat_fields_digged=f.readInt();
		}
		
		int levs=f.readInt();
		for (int i=0;i<levs;i++) {
			levels[i]=f.readInt();
		}
		
		// Recomputes the caps and prices from the loaded levels; save does not store them.
		update_levels();
		
		if (save_version>=5) {
			items_in_inventory=0;
			int ii_anz=f.readInt();
			for (int i=0;i<ii_anz && i<inventory.length;i++) {
				int anz=f.readInt();
				items_in_inventory+=anz;
				inventory[i]=anz;
			}
		}
		
		if (save_version>=7) {
			// Flags missing from the save stay true, so those ores still get their first-dig
			// message.
			for (int i=0;i<ore_firsttime.length;i++) {
				ore_firsttime[i]=true;
			}
			
			int anzore=f.readInt();
			for (int i=0;i<anzore;i++) {
				ore_firsttime[i]=f.readBoolean();
			}
		}
		
	}
}
