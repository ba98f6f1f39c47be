/*
 * Holds a mining level as a 2D grid of Field cells, generates it per level and difficulty, and
 * simulates digging, explosions and falling blocks. init builds the grid and places the diamond;
 * dig, explode_radius, place_item and remove_support change cells and queue blocks either into
 * timed_block for a delayed fall or into falling_rocks for immediate movement. render ticks bomb
 * timers and calls process_falling_rocks each unpaused frame, then draws only the visible window
 * of cells and updates particles, setting play_* flags when sounds are due. save and load use the
 * same field order, x outer and y inner, with load also reading older formats by version number.
 * robo must be assigned before anything explodes or falls, since those paths call into it.
 */
package com.syvevia.robominer;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Random;

public class Grid {

	/**
	 * Indexed [x][y]; y = 0 is the bottom border row and y = sy-1 the surface row, so depth is
	 * counted as sy - y. Null until init or load has run.
	 */
	Field[][] fields;
	
	/**
	 * Indexed by Field block type; the constructor fills indices 0 to 5 from the top row of the
	 * texture.
	 */
	TextureRegion[] reg_blocks = new TextureRegion[Field.FIELD_MAX];
	/**
	 * Indexed by ITEM_* constant. A placed item is stored in Field.special as item + ITEM_MAX, and
	 * render_item subtracts ITEM_MAX again to index here.
	 */
	TextureRegion[] reg_items = new TextureRegion[ITEM_MAX];
	
	public short sx = 100;
	public short sy = 2500;
	
	Random rnd = new Random();
	
	/**
	 * Set by load when any loaded cell holds the diamond special.
	 */
	public boolean diamond_exists_on_load = false;
	
	ParticlePool particles = new ParticlePool(32); 
	
	/**
	 * List of blocks that are sliding down or waiting to move one cell down, plus a separate queue
	 * of blocks due to explode next step.
	 */
	DynamicBlocks falling_rocks = new DynamicBlocks();
	
	/**
	 * Cells holding a placed bomb; render counts their special_timer down and fires them at zero.
	 */
	LinkedList<Field> timed_items = new LinkedList<Field>();
	/**
	 * Blocks that will start falling once their falling_timer reaches zero; filled by do_fall with
	 * timed = true.
	 */
	LinkedList<Field> timed_block = new LinkedList<Field>();
	
	/**
	 * Supplies the random translation offsets used to shake the view while blocks move.
	 */
	Vibro vibro = new Vibro(10, 10);
	
	/**
	 * Pixel position of the diamond cell, filled by start_diamond_scan.
	 */
	Vector2 position_diamond = new Vector2();
	
	Matrix4 transform = new Matrix4();
	public static Matrix4 transform_reset = new Matrix4();

	/**
	 * used for index in fields (2d-array)
	 */
	int last_read_x = 0;
	/**
	 * Coordinates of the cell load was reading most recently; reset to 0 at the start of each
	 * load.
	 */
	int last_read_y = 0;

	/**
	 * Must be set before explode_radius or process_falling_rocks run, since both dereference it.
	 */
	public Robo robo = null;
	
	private int level = 1;
	
	//-----------------------------------------------------------------------------------------------------------
	
	// spezial items wie explosion bombe, scan, etc
	public final static int ITEM_DYN1 = 0;
	/**
	 * Items share the special byte with diamond and mystery markers, offset by ITEM_MAX, which is
	 * also the number of item kinds.
	 */
	public final static int ITEM_DYN2 = 1;
	public final static int ITEM_SCAN = 2;
	public final static  int ITEM_MAX = 3;
	
	public final static float SCAN_TIME_MAX = 5f;
	
	/**
	 * Difficulties are compared with >= in init, so their numeric order defines which extra passes
	 * apply.
	 */
	public static int DIFFICULT_EASY = 0; 
	public static int DIFFICULT_MEDIUM = 1;
	public static int DIFFICULT_HARD = 2;
	
	public int difficulty = DIFFICULT_EASY;
	
	public boolean diamond_carried = false;
	
	/**
	 * Cuts all sprites from one atlas on a 128-pixel grid, with some regions starting on 64-pixel
	 * offsets or being only 64 pixels square.
	 */
	public Grid(Texture t){
		 
		int block_pixel = 128;
		
		reg_blocks[0] = new TextureRegion(t, 0*128, 0, block_pixel, block_pixel);
		reg_blocks[1] = new TextureRegion(t, 1*128, 0, block_pixel, block_pixel);
		reg_blocks[2] = new TextureRegion(t, 2*128, 0, block_pixel, block_pixel);
		reg_blocks[3] = new TextureRegion(t, 3*128, 0, block_pixel, block_pixel);
		reg_blocks[4] = new TextureRegion(t, 4*128, 0, block_pixel, block_pixel);
		reg_blocks[5] = new TextureRegion(t, 5*128, 0, block_pixel, block_pixel);
		
		reg_crack = new TextureRegion(t, 0*128, 1*128, 128, 128);
		reg_gras = new TextureRegion(t, 3*128, 3*64, 128, 64);
		reg_ladder = new TextureRegion(t, 4*128, 1*128, 128, 128);
		reg_ore = new TextureRegion(t, 1*128, 1*128, 128, 128);
		reg_gem = new TextureRegion(t, 2*128, 1*128, 128, 128);
		reg_black = new TextureRegion(t, 6*128+64, 2*128, 64, 64);
		reg_diamond = new TextureRegion(t, 3*128+64, 2*128+64, 128, 128);
		reg_clue = new TextureRegion(t, 5*128, 1*128, 128, 128);
		reg_cry = new TextureRegion(t, 5*128, 2*128, 64, 64);
		reg_items[ITEM_DYN1] = new TextureRegion(t, 5*128, 11*64, 128, 128);
		reg_items[ITEM_DYN2] = new TextureRegion(t, 6*128, 11*64, 128, 128);
		reg_items[ITEM_SCAN] = new TextureRegion(t, 1*128, 9*64, 128, 128);
		
	}
	
	/**
	 * Visits every cell in x-then-y order, so if several held the diamond the last one found would
	 * win. Requires init or load to have filled fields.
	 */
	public void start_diamond_scan(){
		for(int x = 0;x<sx;x++)
		for(int y = 0;y<sy;y++){
			Field field = get(x, y);
			if (field.has_diamond()) position_diamond.set(field.sx, field.sy);
		}
	}
	
	TextureRegion reg_crack;
	TextureRegion reg_gras;
	TextureRegion reg_ladder;
	TextureRegion reg_ore;
	TextureRegion reg_gem;
	TextureRegion reg_black;
	TextureRegion reg_diamond;
	TextureRegion reg_clue;
	TextureRegion reg_cry;
	
	public TextureRegion get_item_region(int k){
		return reg_items[k]; 
	}
	
	public int getCurrentLevel(){
		return level;
	}
	
	/**
	 * Level 1 is a fixed 50x12 grid; later levels grow, for example level 3 gives sx = 56 and sy =
	 * 152. Regenerates all cells randomly and empties every queue from the previous level.
	 */
	public void init(int level, int difficult){
	
		if (level == 1){
			sx = 50;
			sy = 12;
		} else {
			sx = (short) (50 + level * 2);
			sy = (short) (2 + level * 50);
		}
		
		diamond_carried = false;
		
		this.level = level;
		this.difficulty = difficult;
		
		// The old grid is dropped before the new array is allocated, so both are not referenced at
		// once.
		if (fields != null){
			fields = null;
			System.gc();
		}
		
		fields = new Field[sx][sy];
		
		for(short x = 0;x<sx;x++)
		for(short y = 0;y<sy;y++){
		
			Field field = new Field(x,y);
			fields[x][y] = field;
			
			// Every row except the surface starts unexplored; the surface row keeps the default
			// type and is always shown.
			if (y<sy-1){
			
				fields[x][y].explored=false;
			
				// Side columns and the bottom row are always rock; other fields are rock with
				// 24% chance.
				if (x==0 || x==sx-1 || y==0){
					// seitenwaende
					field.setType(Field.FIELD_ROCK);
				}
				
				else if (rnd.nextInt(100)>75) field.setType(Field.FIELD_ROCK);
				else {
					
					field.setType(Field.FIELD_MUD);
					
					// Depth from the top; ore tiers rise with depth. Example: hoehe = 120 fails
					// the > 250 test but passes > 100, giving ORE_SI.
					int hoehe = sy - y;  
					
					int wuerfel = rnd.nextInt(100);
					
					// 24% of mud fields get ore (76..99) and 3% get a hint (0..2).
					if (wuerfel>75){
						// erz
						if (hoehe>1150)	field.type_ore = Field.GEM_AN;
						else if (hoehe>1100) field.type_ore = Field.GEM_HA;
						else if (hoehe>1050) field.type_ore = Field.GEM_TI;
						else if (hoehe>1000) field.type_ore = Field.GEM_AD;
						else if (hoehe>950) field.type_ore = Field.GEM_KR;
						else if (hoehe>900) field.type_ore = Field.GEM_TR;
						else if (hoehe>850) field.type_ore = Field.GEM_OB;
						else if (hoehe>800) field.type_ore = Field.GEM_DI;
						else if (hoehe>750) field.type_ore = Field.GEM_SM;
						else if (hoehe>650) field.type_ore = Field.GEM_SA;
						else if (hoehe>550) field.type_ore = Field.GEM_RU;
						else if (hoehe>450) field.type_ore = Field.GEM_CI;
						else if (hoehe>350) field.type_ore = Field.GEM_AM;
						else if (hoehe>300) field.type_ore = Field.ORE_UR;
						else if (hoehe>250) field.type_ore = Field.ORE_GO;
						else if (hoehe>100) field.type_ore = Field.ORE_SI;
						else if (hoehe>50) field.type_ore = Field.ORE_FE;
						else field.type_ore = Field.ORE_CO;
						
					} else if (wuerfel<3){
						field.special = Field.SPECIAL_MYSTERY;
					}
				
				}

			} else {
				// oberflaeche immer abgedeckt
				fields[x][y].explored=true;
			}
			
			// The row just under the surface is revealed and stripped of ore, though its block
			// type stays random.
			if (y==sy-2){
				fields[x][y].explored=true;
				fields[x][y].type_ore = Field.ORE_NONE;
				
			}
		}
		
		if (difficult >= DIFFICULT_MEDIUM){
		
			for(int y = 1;y<sy;y++){
			
				// Deeper rows get more granite. (sy - y) shrinks as y rises, so once prop reaches 0
				// every higher row is 0 as well, hence the break. Example: sy = 152, y = 1 gives
				// depth 5 and prop 2, so rand <= 2 is a 3% chance. Rows fewer than 60 below the
				// top get none.
				int depth = (sy - y) / 30;
				// Capping depth at 100 limits prop to 50, so at most about half the cells in a row
				// turn to granite.
				if (depth>100) depth = 100;
				
				int prop = (int) (depth * 0.5f);
				
				if (prop<=0) break;
				
				for(int x = 0;x<sx;x++){

					Field field = get(x, y);
					
					if (field == null) continue;
					
					int rand = rnd.nextInt(100); 
					if (rand <= prop){
						
						// nur wenn nicht vorhanden
						if (field.special == Field.SPECIAL_NONE){
							field.setType(Field.FIELD_GRANITE);
						}
					}
					
				}
			}
		}
		
		if (difficult >= DIFFICULT_HARD){
			for(int y = 1;y<sy;y++){

				int depth = (sy - y) / 30;
				// Depth is capped at 75, giving prop at most 37, so a row gets lava in at most 38%
				// of its mud cells (rand 0..37).
				if (depth>75) depth = 75;
				
				int prop = (int) (depth * 0.5f);
				
				if (prop<=0) break;
				
				for(int x = 0;x<sx;x++){

					Field field = get(x, y);
					
					if (field == null) continue;
					
					// Runs after the granite pass, so only plain mud, never granite, turns into
					// lava.
					if (field.type != Field.FIELD_MUD) continue;
					
					int rand = rnd.nextInt(100); 
					if (rand <= prop){
						
						// nur wenn nicht vorhanden
						if (field.special == Field.SPECIAL_NONE){
							field.setType(Field.FIELD_LAVA);
						}
					}
					
				}
			}
 
		}
		
		// The diamond is placed before the entry hole, and the hole then forces the two middle
		// cells of row sy-2 to mud so the robot can always start digging there.
		place_diamond();
		
		// einstiegsloch
		fields[sx/2][sy-2].setType(Field.FIELD_MUD);
		fields[sx/2-1][sy-2].setType(Field.FIELD_MUD);
		
		// Queued blocks, bombs and particles from a previous level would otherwise point at cells
		// of the discarded grid.
		falling_rocks.clear();
		particles.clear();
		timed_items.clear();
		timed_block.clear();
		
	}
	
	/**
	 * Picks a column away from the side walls (1..sx-2) and a row in the bottom 20%. Example: sy =
	 * 152 gives rows 1..30. Type is written directly, overriding any granite placed earlier.
	 */
	public void place_diamond(){

		// innerster bereich
		int cx = rnd.nextInt(sx-2) + 1;

		// die ersten 20 prozent 
		int depth = (int) (sy * 0.2f);
		if (depth<1) depth = 1;
		// nextInt(depth) yields 0..depth-1, so the +1 keeps the diamond off the rock row y = 0.
		// For sy = 12, depth is 2 and the row is 1 or 2.
		int cy = rnd.nextInt(depth) + 1; 

		fields[cx][cy].type = Field.FIELD_MUD;
		fields[cx][cy].type_ore = Field.ORE_NONE;
		fields[cx][cy].special = Field.SPECIAL_DIAMOND;
		
	}
	
	/**
	 * b is an ITEM_* index; it is stored offset by ITEM_MAX and replaces whatever special the cell
	 * held. The 3-second timer is counted down in render. Returns false only for coordinates
	 * outside the grid.
	 */
	public boolean place_item(byte b, int x, int y){

		Field f = get(x, y);
		
		if (f != null){
			f.special_timer = 3f;
			f.special = (byte) (b + ITEM_MAX); 
			timed_items.add(f);
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Bounds-checked accessor: returns null outside 0..sx-1 and 0..sy-1 or before the grid exists,
	 * which lets callers scan past the edges.
	 */
	public Field get(int x, int y){
		
		if (fields == null) return null;
		
		if (x<0 || y<0 || x>sx-1 || y>sy-1) return null; 
		
		return fields[x][y];
	}

	/**
	 * Destroys a square of side 2*radius+1 around the centre, then drops any fallable blocks left
	 * hanging above cleared cells, then lets the robot check whether it now falls.
	 */
	public void explode_radius(int cp_x, int cp_y, int radius, boolean instant_fall){
	
		// horizontale 
		for(int x = cp_x-radius;x<=cp_x+radius;x++)
		{
		
			// Border columns, the bottom row and the surface row are skipped, so walls and surface
			// survive any blast. Example: cp_x = 1, radius 2 touches only x = 1..3.
			if (x<=0 || x>=sx-1) continue;
			
			// vertikale
			for(int y = cp_y-radius;y<=cp_y+radius;y++){
			
				if (y<=0 || y>=sy-1) continue;
				
				Field field = fields[x][y];
				
				if (field == null) continue; 
				// Cells already destroyed earlier in this pass or in a recursive lava chain are
				// skipped.
				if (field.health <= 0) continue;
				
				// A granite block at full health (1) survives a first blast with 0.01 left and only
				// goes off on a second one.
				if (field.type == Field.FIELD_GRANITE){
					field.health -= 0.99f;
					// schwere ladung fuer granit delievered !
				} else field.health = 0;
				
				// wenn sich in dem feld der robo befindet, muss er sterben
				if (robo.grid_cr_x == x && robo.grid_cr_y == y){
					robo.makeDead();
				}
				
				if (field.health <=0){
					
					field.displacement = 0;
					
					explode(field);
					
					// The recursive call reaches this field again, but its health is still <= 0
					// here and the health check skips it. Resetting type and health only after the
					// call is what keeps the recursion from looping. Neighbouring lava blocks
					// chain further.
					if (field.type == Field.FIELD_LAVA){
						// nachbar felder killen
						explode_radius(field.gx, field.gy, 1, false);
					}
				
					if (	field.type == Field.FIELD_MUD ||
							field.type == Field.FIELD_ROCK ||
							field.type == Field.FIELD_GRANITE ||
							field.type == Field.FIELD_LAVA){
						// Only solid block types count towards the robot's bombing statistic;
						// empty cells do not.
						robo.stat_anz_bombed++;
					}
					
					// The cell becomes an empty, full-health cell; the diamond is the only special
					// that survives.
					field.type = Field.FIELD_EMPTY;
					field.health = 1f;			

					if (field.special != Field.SPECIAL_DIAMOND){
						field.special = Field.SPECIAL_NONE;
					}
					
					field.hasLadder = false;
					field.special_timer = 0;
					
				}
			}
		}
		
		// The window is shifted up one row because a block falls into the cell below it. y <= 1 is
		// skipped since the slot below would be the border row. x is not clamped here because get
		// returns null outside the grid.
		for(int x = cp_x-radius;x<=cp_x+radius;x++){
			
			for(int y = cp_y-radius+1;y<=cp_y+radius+1;y++){
				
				if (y<=1 || y>=sy-1) continue;

				// falls da irgendwas lebendes dran haengen hat, muss des auch nachfallen
				Field field = get(x, y);
				
				if (field == null) continue;

				if (!field.canFall()) continue;
			
				// fields nur an bzw. in dem bereich duerfen aufgerufen werden
				Field slot = get(x, y-1);
				if (slot == null) continue;
				
				if (slot.type == Field.FIELD_EMPTY){
					// instant_fall is passed as do_fall's timed flag: true would delay the fall by
					// 3 seconds, false starts it now.
					do_fall(field, instant_fall);
				}
				
			}
		}
		
		robo.checkFalling();
		
	}
	
	/**
	 * Reveals a square of side 2*radius+1; cells outside the grid are ignored by get.
	 */
	public void explore(int x, int y, int radius){
	
		for(int ix = x-radius;ix<=x+radius;ix++)
		for(int iy = y-radius;iy<=y+radius;iy++)
		{
			explore_single(ix,iy);
		}
			
	}
	
	private void explore_single(int x, int y){
		Field f = get(x, y);
		if (f != null) f.explored = true;
	}
	
	/**
	 * Drops pending timed blocks that now rest on a FIELD_SUPPORT cell, so a support placed during
	 * the delay cancels the fall. Iterating backwards keeps unvisited indices valid after a
	 * removal.
	 */
	public void recheckFalling(){

		for(int k = timed_block.size()-1;k>=0;k--){
			
			Field f = timed_block.get(k); 

			Field parent = get(f.gx, f.gy-1);
			
			if (parent != null && parent.type == Field.FIELD_SUPPORT){
				f = timed_block.remove(k);
				continue;
			}
			
		}
	}

	/**
	 * Horizontal offset of the title strip, kept between 0 and 128 pixels.
	 */
	private float scrolling_t = 0.0f; 
	
	// ----------------------------------------------------------------------------------------
	public void render_scrolling(SpriteBatch batch, float y, float x_start, float x_end, float delta){
	
		float basx = 128;
		
		scrolling_t -= 250 * delta;

		if (scrolling_t<0) scrolling_t = basx * 1;
		
		for(float cx = x_start-basx;cx<x_end+basx;cx+=basx)
		{
			batch.draw(reg_gras, cx-scrolling_t, y+basx*1);
			batch.draw(reg_blocks[Field.FIELD_MUD], cx-scrolling_t, y);
			batch.draw(reg_blocks[Field.FIELD_MUD], cx-scrolling_t, y - basx);
			batch.draw(reg_blocks[Field.FIELD_MUD], cx-scrolling_t, y - basx*2);
			batch.draw(reg_blocks[Field.FIELD_MUD], cx-scrolling_t, y - basx*3);
		}
		
	}
	
	/**
	 * special <= 0 draws nothing. Items still counting down are drawn scaled by 1 + timer_t around
	 * the cell centre (origin 64,64) to blink; item indices beyond reg_items are not drawn.
	 */
	private void render_item(SpriteBatch batch, float x, float y, Field field, float timer_t){
		
		if (field.special<=0) return;
		else if (field.special == Field.SPECIAL_DIAMOND){
			batch.draw(reg_diamond, x, y);
			return;
		}
		else if (field.special == Field.SPECIAL_MYSTERY){
			batch.draw(reg_clue, x, y);
			return;
		} 
		else
			
		// spezielles item
		{
			int k = field.special - ITEM_MAX;
			if (k<reg_items.length){
				
				// blinker
				if (field.special_timer>0){
					float t = 1 + timer_t;
					batch.draw(reg_items[k], x, y, 64, 64, 128, 128, t, t, 0);					
				} else {
					batch.draw(reg_items[k], x, y);
				}
				
			}
			
		}
		
	}
	
	/**
	 * Set here when an impact, blast or block break happens; nothing in this class clears them.
	 */
	public boolean play_impact = false;
	public boolean play_boom = false;
	public boolean play_explode_stone = false;
	
	/**
	 * Each step first fires lava explosions queued last step, then ticks delayed blocks, then
	 * advances moving blocks. Returns true while anything is pending or moved, which render uses
	 * to shake the view.
	 */
	public boolean process_falling_rocks(float delta){

		boolean hasFalling = false;
		
		// Lava impacts queued in the previous step explode first, then the queue is
		// emptied.
		Field f = falling_rocks.exploding;
		while(f != null){
			if (f.special == Field.SPECIAL_ITEM_DYN2){
				explode_radius(f.gx, f.gy, 2, false);
			} else {
				explode_radius(f.gx, f.gy, 1, false);
			}
			f = f.explode_next;
		}
		falling_rocks.clear_explode();
		
		for(int k = timed_block.size()-1;k>=0;k--){
				
				Field field = timed_block.get(k);
				
				// Entries with negative health are dropped without falling.
				if (field.health < 0){
					timed_block.remove(k);
					continue;
				}
				
				field.falling_timer -= delta;
				if (field.falling_timer <= 0){
					
					do_fall(field, false);
					timed_block.remove(k);
				}
			} 
		
		
		if (!timed_block.isEmpty()) hasFalling = true;
		
		f = falling_rocks.first;

		boolean rocks_moved = false;
		
		while(f != null)
		{
			if (f.falling){
				// Displacement runs from 128 to 0 at 1000 pixels per second, so each cell of fall
				// takes 0.128 seconds.
				f.displacement -= 1000 * delta;
				if (f.displacement<=0)
				{
					// bis unten durchgekommen
					f.displacement = 0;
					
					// schauen ob da was tiefergehend ist
					
					Field lower = get(f.gx, f.gy-1);
					
					// Landed. If either the falling block or the one it hits is lava, it
					// is queued to explode in the next step.
					if (lower == null || lower.type != Field.FIELD_EMPTY ){
						
						// wenn stein drauffaellt, explodieren
						if (f != null && f.type == Field.FIELD_LAVA){
							falling_rocks.add_explode(f);
						}
						if (lower != null && lower.type == Field.FIELD_LAVA){
							falling_rocks.add_explode(f);
						}
						
						
						f.displacement = 0;
						f.falling = false;	
						// remove hands back the following entry, so continue skips the f = f.next
						// at the end of the loop.
						f = falling_rocks.remove(f);
						play_impact = true;
						
						continue;
					}
					else {
						// hier die timer clearen
						f.falling = false;
						// The cell below is still empty, so the block is marked not falling and
						// the branch below moves it another cell within this same pass.
						f.falling_timer = 0;
					}
				}
			}
			
			if (!f.falling){
				
				int gx = f.gx;
				int gy = f.gy-1;
				
				Field lower = get(gx, gy);
				
				// switchWith moves the block's contents into the lower cell, and replace keeps the
				// list entry pointing at that new cell. Displacement 128 draws it at its old spot
				// so it slides down visually.
				if (lower.type == Field.FIELD_EMPTY){

					// A ladder in the cell the block moves into is destroyed with particles.
					if (lower.hasLadder) explode(lower);

					lower.hasLadder = false;	
					
					// nach unten tauschen
					lower.switchWith(f);
					
					f = falling_rocks.replace(f, lower);
					
					f.falling = true;
					f.displacement = 128;	
					
					// des nachfolgende mit ziehen
					
					for(int k = 2;k<sy-1;k++){
						
						Field fm = get(gx, gy+k);
						if (fm != null && fm.canFall() && !fm.is_dynamic){
							fm.falling = false;
							fm.falling_timer = 0;
							falling_rocks.add(fm);
							
						} else {
							break;
						}
						
					}
					
					hasFalling = true;
					rocks_moved = true;
				} else {
					// The block rests on something solid, so it leaves the list.
					f = falling_rocks.remove(f);
					continue;
				}
				
			}
			
			f = f.next;
			
		}  

		// The robot only needs to recheck its footing when some block actually changed cell.
		if (rocks_moved) robo.checkFalling();
		
		return hasFalling;
	}

	public void render_single_block(SpriteBatch batch, int block, int x, int y, int block_size /* in pixel, ggf > BLOCK-SIZE*/){
		batch.draw(reg_blocks[block], x, y, block_size, block_size);
	}
	
	/**
	 * While not paused, bomb timers and falling blocks advance before drawing. Only cells inside
	 * the camera window are drawn: columns from cambr_x/128 up to cambr_x_max/128+2, rows from
	 * (bot_y_max - FieldOffsetY)/128 up to (top_y - FieldOffsetY)/128+2, each clamped to the grid.
	 * Example: cambr_x = 300 starts at column 2.
	 */
	public void render(SpriteBatch batch, float delta, boolean is_paused, float cambr_x, float cambr_x_max, float bot_y_max, float top_y, float timer_t){

		boolean hasTimedField = false;
		
		if (!is_paused){
			for(int k = timed_items.size()-1;k>=0;k--){
				
				Field f = timed_items.get(k);
				
				f.special_timer -= delta;
				// A bomb fires when its timer ends or canSmash is true; any other timed special is
				// simply cleared.
				if (f.special_timer<=0 || f.canSmash()){
					
					if (f.special == Field.SPECIAL_ITEM_DYN1){
						play_boom = true;
						explode_radius(f.gx, f.gy, 1, false);
					}
					else if (f.special == Field.SPECIAL_ITEM_DYN2){
						play_boom = true;
						explode_radius(f.gx, f.gy, 2, false);
					}
					
					f.special = Field.SPECIAL_NONE;
					timed_items.remove(k);
					
				}
			}

			hasTimedField = process_falling_rocks(delta);
		}
		
		// The shake translation is applied only while something falls; this method does not
		// restore the matrix afterwards.
		if (hasTimedField){
			transform.setToTranslation(vibro.next(), vibro.next(), 0);
			batch.setTransformMatrix(transform);
		} 

		int mul = (int) cambr_x / 128;

		int y_min =  (int) ((bot_y_max - Field.FieldOffsetY) / 128f);
		if (y_min < 0) y_min = 0;
		
		int x_start = (int) cambr_x_max / 128 + 2;
		if (x_start > sx) x_start = sx;
		
		// rechnung mit balken bis y = 0
		int y_start = (int) (top_y - Field.FieldOffsetY) / 128 + 2;
		
		if (y_start>sy) y_start = sy;

		if (mul<0) mul = 0;
		
		// y-schleife ist immerwieder drin
		for(int x = mul;x<x_start;x++)
		{
			// Rows are drawn from top to bottom.
			for(int y = y_start-1;y>=y_min;y--)
			{
				Field field = fields[x][y];
				
				if (field!=null){

					int cell_drawx = field.sx;
					int cell_drawy = field.sy;
					
					// The surface row is always drawn as grass, whatever its type, plus any item
					// on it.
					if (y == sy-1){
						batch.draw(reg_gras, cell_drawx, cell_drawy);

						if (field.special>0){
							render_item(batch, cell_drawx, cell_drawy, field, timer_t);
						}
					}
					
					else
						
					if (field != null){
					
						if (!field.explored){
							// Tiles are drawn 130 pixels wide starting one pixel left and below,
							// so neighbours overlap by two pixels.
							batch.draw(reg_black, cell_drawx-1, cell_drawy-1, 130, 130);
						} else {
						
							// displacement gibt jetzt richtige fall animation, nur nicht bei leeren rohren
							if (field.displacement>0){
								// While falling, the empty block fills the vacated cell and the
								// block itself is drawn shifted up by displacement.
								if (field.type != Field.FIELD_EMPTY || field.hasTimedItem() || field.has_diamond()){
									batch.draw(reg_blocks[Field.FIELD_EMPTY], cell_drawx-1, cell_drawy-1, 130, 130);
									cell_drawy += field.displacement;
								}
							}

							batch.draw(reg_blocks[field.type], cell_drawx-1, cell_drawy-1, 130, 130);

							if (field.hasLadder) batch.draw(reg_ladder, cell_drawx-1, cell_drawy-1, 130, 130);
							
							if (field.special>0){
								render_item(batch, cell_drawx, cell_drawy, field, timer_t);
							}
							
		
							if (field.type == Field.FIELD_MUD){
								if (field.type_ore>0){
									// Ore is tinted from ore_colors; values below GEM_AM use the
									// ore sprite, below GEM_OB the gem sprite, otherwise the
									// 64-pixel crystal offset by 32 to centre it in the 128-pixel
									// cell. The colour is reset afterwards so later draws are not
									// tinted.
									batch.setColor(Field.ore_colors[field.type_ore]);

									if (field.type_ore<Field.GEM_AM) batch.draw(reg_ore, cell_drawx, cell_drawy);
									else if (field.type_ore<Field.GEM_OB) batch.draw(reg_gem, cell_drawx, cell_drawy);
									else batch.draw(reg_cry, cell_drawx + 32, cell_drawy+32);
									
									batch.setColor(1, 1, 1, 1); 
								}
							}
							
							// Cracks grow more opaque as health drops: granite left at 0.01 after
							// one blast shows at alpha 0.99.
							if (field.health< 1){
								batch.setColor(1, 1, 1, 1f-field.health);
								batch.draw(reg_crack, cell_drawx, cell_drawy);
								batch.setColor(1, 1, 1, 1);
							}
						}
					}
				}
			}
		}
		
		// at last, particles
		Particle f = particles.first;
		
		// Live particles are kept at the front of the pool; a dead one is moved to the end and the
		// walk stops at the first unused entry.
		while(f!=null && f.pool_used)
		{
			f.update(delta);
			
			if (f.life <= 0){
				f.pool_used = false;
				f = particles.moveToEnd(f);
			} else {
				f.render(batch, reg_blocks[f.type]);
				f = f.pool_next;
			}
			
		}
		
		batch.setColor(1,1,1,1);
		
	}
	
	/**
	 * Removes the cell from the delayed-fall list so a destroyed block never falls later, spawns
	 * particles and flags the break sound. It leaves the cell's type to the caller.
	 */
	private void explode(Field f){
		
		if (timed_block.contains(f)) timed_block.remove(f);
		
		particles.addExplosion(f);
		play_explode_stone = true;
	
	}
	
	/**
	 * The block above the given cell falls after the 3-second delay.
	 */
	public void remove_support(int x, int y){

		Field f = get(x, y+1);
		if (f != null && f.canFall()){
			do_fall(f, true);
		}
	}
	
	/**
	 * Ore makes blocks tougher: damage is divided by 0.5 * type_ore. Example: type_ore 4 gives mul
	 * 2, so dig_amount 1 removes 0.5 health; type_ore 1 gives mul 0.5 and doubles the damage.
	 * Returns true only when the block breaks, then schedules the block above to fall after a
	 * delay.
	 */
	public boolean dig(int gx, int gy, float dig_amount){
	
		Field f = get(gx, gy);
		
		if (f != null){

			// erkennt gold -> und erz
			float mul = 0.5f * f.type_ore;
			if ( mul > 0)
			 f.health -= dig_amount / mul;
			else
			 f.health -= dig_amount;
				
			if (f.health <= 0){
			
				explode(f);
				
				f.type = Field.FIELD_EMPTY;
				f.health = 1;
				
				// feld unter isolieren
				f = get(gx, gy+1);
				if (f != null && f.canFall()){
					do_fall(f, true);
				}
				
				return true;
				
			}
				
		}
		return false;
		
	}
	
	/**
	 * timed = true waits 3 seconds in timed_block; otherwise the block joins falling_rocks and
	 * fallDown runs only when add reports success.
	 */
	private void do_fall(Field field, boolean timed){
		
		if (timed){
			field.falling_timer = 3;
			timed_block.add(field);
		} else {
			if (falling_rocks.add(field)) field.fallDown();
		}
		
	}
	
	/**
	 * Index of the surface row.
	 */
	public int getTop() {
		return sy-1; 
	}
	
	/**
	 * Writes a header, then seven values per cell in x-then-y order, then the falling lists and
	 * the delayed blocks as coordinates with their remaining timers. load reads this layout for
	 * version 15 and later.
	 */
	public void save(DataOutputStream out) throws IOException {
		
		out.writeInt(level);
		out.writeInt(difficulty);
		out.writeShort(sx);
		out.writeShort(sy);
		out.writeBoolean(diamond_carried);
		
		for(int x = 0;x<sx;x++)
			for(int y = 0;y<sy;y++){
				
				Field field = get(x, y);
				
				
				out.writeByte(field.type);
				out.writeByte(field.type_ore);
				out.writeFloat(field.health);
				out.writeBoolean(field.hasLadder);
				out.writeByte(field.special);
				out.writeFloat(field.special_timer);
				out.writeBoolean(field.explored);
			}
		
		// liste des fallings 
		falling_rocks.save(out);
		
		// listen-laenge
		out.writeInt(timed_block.size());
		
		for(Field field : timed_block){
			
			out.writeInt(field.gx);
			out.writeInt(field.gy);
			out.writeFloat(field.falling_timer);
			
		}
		
	}

	/**
	 * Counts 1 for the surface row; the Robo overload subtracts one more, so a robot on the
	 * surface is at depth 0.
	 */
	public int getDepth(Field field) {
		return sy - field.gy;
	}


	public int getDepth(Robo robo) {
		return sy - robo.grid_cr_y - 1;
	}

	/**
	 * 75% of rolls grant a resource: ladders, supports and energy each 15% of that branch,
	 * refilled by 20% up to under 100% of the maximum and clamped; 15% reveals a radius of 5; the
	 * rest pays money equal to depth. Otherwise 99% give dynamite and 1% a free upgrade or
	 * nothing.
	 */
	public void do_mystery_field(Field field, Robo robo) {

		int w = rnd.nextInt(100);

		int depth = sy - field.gy;
		
		float depth_mul = 1;
		
		// Deeper and harder levels give more bombs. Example: medium at depth 500 gives 1.5 + 0.5 =
		// 2.0.
		if (difficulty == DIFFICULT_MEDIUM){
			float mul = depth / 1000f;
			depth_mul = 1.5f + mul; 
		} else if (difficulty == DIFFICULT_HARD){
			float mul = depth / 500f;
			depth_mul = 2f + mul;
		}
		
		if (w<75){

			w = rnd.nextInt(100);
			
			float mul = rnd.nextFloat() * 0.8f + 0.2f;
			if (mul > 1) mul = 1; 
			
			int perc = (int) (mul * 100);
			
			if (w<15){
				robo.fade_text(Texts.ROBO_YEAH_LAD + " (+" + perc + "%)");
				robo.count_ladder += (int)(robo.max_ladder * mul);
				if (robo.count_ladder>robo.max_ladder) robo.count_ladder = robo.max_ladder;
			} else if (w<30){
				robo.fade_text(Texts.ROBO_YEAH_PIL + " (+" + perc + "%)");
				robo.count_support += (int)(robo.max_support * mul);
				if (robo.count_support>robo.max_support) robo.count_support = robo.max_support;
			} else if (w<45){
				robo.fade_text(Texts.ROBO_YEAH_EN + " (+" + perc + "%)");
				robo.energy_cur += (int)(robo.energy_max * mul);
				if (robo.energy_cur>robo.energy_max) robo.energy_cur = robo.energy_max;
			} else if (w<60){
				robo.fade_text(Texts.ROBO_YEAH_AREA);
				explore(robo.grid_cr_x, robo.grid_cr_y, 5);
			} else {
				robo.fade_text(Texts.ROBO_YEAH_MONEY + depth + " !!");
				robo.robo_money_unsold += depth;
			}
			
			return;
		} else {
			// items aneignen
			
			if (rnd.nextInt(100)<99)
			{
				// g is drawn from 0..4 with 0 mapped to 1, so 1 is twice as likely as 2, 3 or 4.
				// The compound multiply truncates: hard at depth 250 gives 2.5, so g = 3 becomes
				// 7.
				int s = rnd.nextInt(2);
				
				int g = rnd.nextInt(5);
				if (g<=0) g = 1;
				
				g *= depth_mul;
				
				if (s == 0){
					robo.fade_text(Texts.ROBO_IVEFOUND + g + "x " + Texts.item_name[ITEM_DYN1] );
					robo.inventory[ITEM_DYN1] += g;
					robo.items_in_inventory += g; 
					
				} else {
					robo.fade_text(Texts.ROBO_IVEFOUND + g + "x " + Texts.item_name[ITEM_DYN2] );
					robo.inventory[ITEM_DYN2] += g;
					robo.items_in_inventory += g;
				}
				
			} else {
				// freie gerate !!
				
				int n = rnd.nextInt(6);
				
				//BAT, STO, SEN, DRI
				
				if (n == 0){
					robo.fade_text(Texts.ROBO_FREE_BAT);
					robo.levels[Robo.LEVEL_BATTERY]++;
					robo.update_levels();
				} else
				if (n == 1){
					robo.fade_text(Texts.ROBO_FREE_STO);
					robo.levels[Robo.LEVEL_STORAGE]++;
					robo.update_levels();
				} else 
				if (n == 2){
					robo.fade_text(Texts.ROBO_FREE_SEN);
					robo.levels[Robo.LEVEL_SENSORS]++;
					robo.update_levels();
				} else
				if (n == 3){
					robo.fade_text(Texts.ROBO_FREE_DRI);
					robo.levels[Robo.LEVEL_DRILL]++;
					robo.update_levels();
				} else {
					robo.fade_text(Texts.ROBO_RUBBER);
				}
				
			}
			
		}
		
	}
	
	/**
	 * Rebuilds the grid from a stream written by save or by an older format, choosing field widths
	 * by version. Queues are emptied first so no entry refers to the discarded grid.
	 */
	public void load(DataInputStream dis, int version) throws IOException{
		
		falling_rocks.clear();
		particles.clear();
		timed_items.clear();
		
		last_read_x = 0;
		last_read_y = 0;
		
		// aktuelles level
		if (version >= 6) level = dis.readInt();
		
		// Saves older than format 14 have no difficulty and load as hard.
		if (version >= 14) difficulty = dis.readInt();
		else difficulty = DIFFICULT_HARD;
		
		// Format 15 switched sizes and per-cell bytes from int to short and byte; older values are
		// narrowed on read.
		if (version >= 15){
			sx = dis.readShort();
			sy = dis.readShort();
		} else {
			sx = (short) dis.readInt();
			sy = (short) dis.readInt();
		}
		
		if (version >= 10){
			diamond_carried = dis.readBoolean();
		} else {
			diamond_carried = false;
		}
		
		fields = null;
		System.gc();
		
		fields = new Field[sx][sy];

		diamond_exists_on_load = false;
		
		for(short x = 0;x<sx;x++)
		for(short y = 0;y<sy;y++){
			
			last_read_x = x;
			last_read_y = y;
			
			Field field = new Field(x,y);
			
			if (version >= 15) field.type = dis.readByte();
			else field.type = (byte) dis.readInt();

			if (version >= 15) field.type_ore = dis.readByte();
			else field.type_ore = (byte) dis.readInt();
			
			field.health = dis.readFloat();
			field.hasLadder = dis.readBoolean();
			
			if (version >= 2) {
				
				if (version >= 15) field.special = dis.readByte();
				else field.special = (byte) dis.readInt();
				
				if (version >= 4){
					// A bomb with time left is re-queued so its countdown resumes after loading.
					field.special_timer = dis.readFloat();
					// bombe
					if (field.special_timer>0) timed_items.add(field);
				}
				
				// diamant
				if (field.special == Field.SPECIAL_DIAMOND){
					diamond_exists_on_load = true;
				}
				
			} else {
				// The earliest format stored only a diamond flag per cell.
				boolean b = dis.readBoolean();
				if (b) field.special = Field.SPECIAL_DIAMOND;
			}
			
			field.explored = dis.readBoolean();
			fields[x][y] = field;
		}
		
		// fallingrocks
		if (version >= 13){
			falling_rocks.clear();

			int num = dis.readInt();

			Field prev = null;
			
			for(int k = 0;k<num;k++){
				
				int x = dis.readInt();
				int y = dis.readInt();
				
				float disp = dis.readFloat();
				boolean fall = dis.readBoolean();
				
				Field field = get(x,y);
				if (field != null){
					field.displacement = disp;
					field.falling = fall;
					
					falling_rocks.add_after(field, prev);
					prev = field;
					
				}
			}
			
			// explode
			falling_rocks.clear_explode();
			
			num = dis.readInt();
			
			for(int k = 0;k<num;k++){
				
				int x = dis.readInt();
				int y = dis.readInt();
				
				Field field = get(x,y);
				if (field != null){
					falling_rocks.add_explode(field);
				}
				
			}
			
			timed_block.clear();
			num = dis.readInt();
			for(int k = 0;k<num;k++){
				
				int x = dis.readInt();
				int y = dis.readInt();
				
				float dt = dis.readFloat();
				
				Field field = get(x,y);
				if (field != null){
					field.falling_timer = dt;
					timed_block.add(field);
				}
				
			}
			
		} else {
			
			// Older formats kept one combined list with timer, displacement and falling state per
			// entry, all restored into falling_rocks.
			int num = dis.readInt();
			while(num>0){
				int x = dis.readInt();
				int y = dis.readInt();
				float dt = dis.readFloat();
				float disp = dis.readFloat();
				boolean fall = dis.readBoolean();
				
				Field field = get(x,y);
				if (field != null){
					field.falling_timer = dt;
					field.falling = fall;
					field.displacement = disp;
					
					falling_rocks.add(field);

				}
				
				num--;
			}
		}		

	}
}
