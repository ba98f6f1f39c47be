/*
 * One cell of a 128-pixel grid, holding its terrain type, ore, special item, health and movement
 * flags, with a screen position derived once from its grid coordinates. The can and has predicates
 * classify the cell from type, special, hasLadder and health, and switchWith swaps terrain between
 * two cells. next, prev and is_dynamic, along with explode_next and is_exploding, are links and
 * flags maintained by DynamicBlocks.
 */
package com.syvevia.robominer;

import com.badlogic.gdx.graphics.Color;

/**
 * Class that is linked to a single field of the world
 * 
 */
public class Field
{
    
    static final byte	 FIELD_EMPTY	= 0;
    static final byte	 FIELD_ROCK	= 1;
    static final byte	 FIELD_MUD	= 2;
    static final byte	 FIELD_SUPPORT	= 3;
    static final byte	 FIELD_LAVA	= 4;
    static final byte    FIELD_GRANITE  = 5;
    static final byte    FIELD_MAX      = 6;
    
    static final byte ORE_NONE = 0;
    static final byte ORE_CO = 1;
    static final byte ORE_FE = 2;
    static final byte ORE_SI = 3;
    static final byte ORE_GO = 4;
    static final byte ORE_UR = 5;

    static final byte  SPECIAL_NONE = 0;
    static final byte SPECIAL_DIAMOND = 1;
    static final byte SPECIAL_MYSTERY = 2;
    static final byte SPECIAL_ITEM_DYN1 = 3;
    static final byte SPECIAL_ITEM_DYN2 = 4;

    static final byte GEM_AM = 6;
    static final byte GEM_CI = 7;
    static final byte GEM_RU = 8;
    static final byte GEM_SA = 9;
    static final byte GEM_SM = 10;
    static final byte GEM_DI = 11;
    static final byte GEM_OB = 12;
    static final byte GEM_TR = 13;
    static final byte GEM_KR = 14;
    static final byte GEM_AD = 15;
    static final byte GEM_TI = 16;
    static final byte GEM_HA = 17;
    static final byte GEM_AN = 18;

    static final byte GEM_MAX = 19;

    /**
     * Added to every sy, lowering every cell's screen y by 32768.
     */
    static final int FieldOffsetY = -32768;

    static final int PRICE_SCAN = 1000;

    static final int PRICE_DYN1 = 1000;
    static final int PRICE_DYN2 = 3000;


    /**
     * Indexed by type_ore. The 19 entries cover index 0 (no ore) through GEM_AN, matching GEM_MAX,
     * and the first entry is fully transparent.
     */
    static final Color ore_colors[] = {  new Color (1.0f, 1.0f, 1.0f, 0.0f), // Empty Field

            new Color (0.1f, 0.1f, 0.1f, 1.0f), // ORE_CO
            new Color (0.4f, 0.4f, 0.4f, 1.0f),
            new Color (0.8f, 0.8f, 0.8f, 1.0f),
            new Color (1.0f, 1.0f, 0.1f, 1.0f),
            new Color (0.2f, 1.0f, 0.2f, 1.0f),
            new Color (1.0f, 0.0f, 1.0f, 1.0f),
            new Color (1.0f, 1.0f, 0.0f, 1.0f),
            new Color (1.0f, 0.0f, 0.0f, 1.0f),
            new Color (0.0f, 0.0f, 1.0f, 1.0f),
            new Color (0.0f, 1.0f, 0.0f, 1.0f),
            new Color (1.0f, 1.0f, 1.0f, 1.0f),
            new Color (0.2f, 0.2f, 0.2f, 1.0f),
            new Color (1.0f, 1.0f, 0.0f, 1.0f),
            new Color (0.0f, 0.7f, 0.0f, 1.0f),
            new Color (1.0f, 1.0f, 1.0f, 1.0f),
            new Color (0.0f, 1.0f, 0.0f, 1.0f),
            new Color (1.0f, 0.0f, 0.0f, 1.0f),
            new Color (1.0f, 0.5f, 0.0f, 1.0f)};

    /**
     * Money value for each ore index, in the same order as ore_colors: ORE_FE (2) gives 15 and
     * GEM_AN (18) gives 200.
     */
    static final int ore_money[] = { 0, // Empty Field
            10, // ORE_CO
            15,
            25,
            45,
            55,
            65,
            75,
            85,
            95,
            105,
            120,
            130,
            140,
            150,
            160,
            170,
            180,
            200 };

    public short gx;
    public short gy;
    public int sx;
    public int sy;

    /*
     * Field type 0 - empty field, 1 - rock, 2 - mud, 3 - support
     */
    byte type = FIELD_EMPTY;

    /*
     * ORE type 0 - empty
     */
    float health = 1.0f;
    public byte type_ore = ORE_NONE;

    public Field next = null;
    public Field prev = null;
    public Field explode_next = null;

    /**
     * DynamicBlocks sets and clears this membership flag; add and insert_before refuse, or first
     * unlink, fields that already have it.
     */
    public boolean is_dynamic = false;
    public boolean is_exploding = false;
    
    byte special = SPECIAL_NONE;
    float special_timer = 0;
    boolean falling = false;
    boolean explored = false;
    /**
     * Starts at 3 and is zeroed by fallDown.
     */
    float falling_timer = 3f;
    
    /**
     * Saved by DynamicBlocks.save and reset to 0 when a field leaves that list.
     */
    float displacement = 0;

    
	boolean hasLadder = false;
	
    public boolean canWalk()
    {
        // A ladder makes a cell walkable whatever its type.
        return type == FIELD_EMPTY || hasLadder || type == FIELD_SUPPORT;
    }
    
    public boolean hasTimedItem()
    {
        return special == SPECIAL_ITEM_DYN1 || special == SPECIAL_ITEM_DYN2;
    }

    public boolean canSmash()
    {
        return type == FIELD_GRANITE || type == FIELD_LAVA || type == FIELD_ROCK;
    }
    
    public boolean canSupportUpon()
    {
        return type == FIELD_SUPPORT || type == FIELD_MUD || type == FIELD_ROCK ||  type == FIELD_GRANITE;
    }

    public boolean has_diamond()
    {
        return special == SPECIAL_DIAMOND;
    }

    public boolean canDig()
    {
        // && binds tighter than ||, so granite can be dug only once its health is below 0.2, while
        // mud and diamond cells always can.
        return type == FIELD_MUD || has_diamond() || type == FIELD_GRANITE && health < 0.2f;
    }

    public Field(short gx, short gy)
    {
        this.gx = gx;
        this.gy = gy;
        // Each cell's centre is shifted by half a cell: gx 2 and gy 3 give sx 192 and sy 384 - 64
        // - 32768 = -32448.
        this.sx = gx * 128 - 128 / 2;
        this.sy = gy * 128 - 128 / 2 + FieldOffsetY;
    };

    public void fallDown()
    {
        // Lava and every other type alike end with falling cleared and falling_timer zeroed.
        if (type == FIELD_LAVA)
        {
            falling = false;
            falling_timer = 0;
        }
        else
        {
            falling = false;
            falling_timer = 0;
        }
    }

    public void setType(byte type)
    {
        this.type = type;
    }

    public boolean canFall()
    {
        // Solid blocks other than mud can fall, as can cells carrying a timed item or a diamond.
        return type == FIELD_ROCK || type == FIELD_SUPPORT || type == FIELD_GRANITE || type == FIELD_LAVA
                || hasTimedItem() || has_diamond();
    }

    public void switchWith(Field f)
    {
        // switch also ladders
        boolean ladder = hasLadder;
        hasLadder = f.hasLadder;
        f.hasLadder = ladder;
        
        // A diamond moves only from f to this cell; any other special stays where it is in both
        // cells.
        if (f.special == SPECIAL_DIAMOND)
        {
            special = f.special;
            f.special = SPECIAL_NONE;
        }
        
        // type_ore, explored and the falling state stay with their own cells.
        byte t = type;
        setType(f.type);
        f.setType(t);
        
        float h = health;
        health = f.health;
        f.health = h;
    }
}
