/*
 * Keeps two intrusive lists of Field objects. The first is doubly linked through next and prev,
 * with membership flagged by is_dynamic and tallied in count. The second is the exploding list,
 * singly linked through explode_next and flagged by is_exploding. add, replace, insert_before and
 * add_explode check these flags before linking, and save writes both lists in their current order.
 */
package com.syvevia.robominer;

import com.badlogic.gdx.Gdx;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stores  all the dynamic field that will be moved down if field underneath is removed
 * 
 */
public class DynamicBlocks
{
	Field first = null;
	Field exploding = null;
	Field falling = null;

	
	/**
	 * counter of all dynamic elements 
	 */
	private int count = 0;
	
	/**
	 * Unlinks every element and clears its is_dynamic flag so fields can be added again; the
	 * exploding list is left untouched and needs clear_explode.
	 */
	public void clear()
	{
		Field f = first;
		Field pf;
		while (f != null)
		{
			f.prev = null;
			pf = f;
			f = pf.next;
			pf.next = null;
			pf.is_dynamic = false;
		}
		first = null;
		count = 0;
		falling = null;
	}
	
	/**
	 * Adds a field to the front of the exploding list
	 */
	public void add_explode(Field field)
	{
		// Skipping flagged fields keeps the list acyclic, since pushing the current head again
		// would set its explode_next to itself.
		if (field.is_exploding)
			return;
		
		field.explode_next = exploding;
		field.is_exploding = true;
		exploding = field;
	}
	
	/**
	 * Clears the exploding list
	 */
	public void clear_explode ()
	{
		Field it = exploding;
		while (it != null)
		{
			it.is_exploding = false;
			it = it.explode_next;
		}
		exploding = null;
	}

	public boolean add (Field field)
	{
		if (field.is_dynamic)
			return false;

		Field it = first;
		if (it == null)
		{
			// On an empty list, insert_before with a null target makes field the sole element.
			insert_before(field, it);
			return true;
		}

		while (it != null)
		{
			// The loop always returns by the time it reaches the last element, whose next is null,
			// and field is appended there.
			if (it.next == null)
			{
				it.next = field;
				field.prev = it;
				field.next = null;
				field.is_dynamic = true;
				count ++;
				return true;
			}
			else if (it.next.gy >= field.gy)
			{
				insert_before(field, it);
				return true;
			}
			it  = it.next;
		}
		return false;
	}
	
	public void log_chain (  )
	{
		Field it = first;
		StringBuilder sb = new StringBuilder();

		while (it != null)
		{
			sb.append("(");
			sb.append(it.gx);
			sb.append(",");
			sb.append(it.gy);
			sb.append(")");
			
			it = it.next;
		}
		Gdx.app.log("DYNA", sb.toString());
	}


    /**
     * Puts new_field in old_field's place and returns whichever field now holds it; it does
     * nothing and returns old_field when both are the same field or new_field is already listed.
     */
    public Field replace(Field old_field, Field new_field)
    {
        if (old_field == new_field || new_field.is_dynamic)
            return old_field;
        insert_before(new_field, old_field);
        remove(old_field);
        return new_field;
    }

    /**
     * A field already in the list is removed first, so this moves it rather than linking it twice.
     * at must be in the list or null, and a field inserted before itself ends up out of the list.
     */
    private void insert_before(Field field, Field at)
	{
		if  (field.is_dynamic)
			remove(field);
		
		if (field == at)
		{
			remove(field);
		}
		else if (at == null)
		{	// becomes the only element
			first = field;
			field.next = null;
			field.prev = null;
			field.is_dynamic = true;
			count ++;
		}
		else if (at.prev == null)
		{	// adding on beginning
			at.prev = field;
			field.next = at;
			field.prev = null;
			first = field;
			field.is_dynamic = true;
			count ++;
		}
		else
		{
			at.prev.next = field;
			field.prev = at.prev;
			field.next = at;
			at.prev = field;
			field.is_dynamic = true;
			count ++ ;
		}
	}
	
	public boolean hasItems()
	{
		return count > 0;
	}
	
	/**
	 * Returns the successor of the removed field, or null, so a caller walking the list can remove
	 * and keep going in one step.
	 */
	public Field remove(Field field)
	{
		if (!field.is_dynamic)
			return null;

		field.is_dynamic = false;
		field.displacement = 0;
		
		
		count --;
		if (field == first)
		{
			first = first.next;
			field.next = null;
			field.prev = null;
			if (first != null)
			{
				first.prev = null;
				return first;
			}
			else
				return null;
		}
		else
		{
			field.prev.next = field.next;
			if (field.next != null)
			{
				field.next.prev = field.prev; 
				return field.next;
			}
			else
				return null;
		}
	}
	
	/**
	 * Inserts a field in connected list
	 * 
	 * @param field
	 * @param after_field　insert after　this field, if null, insert first
	 */
	public void add_after(Field field, Field after_field)
	{
		// A null after_field makes field the sole element by overwriting first; otherwise field
		// takes after_field's next slot and gets no successor.
		if (after_field == null)
		{	// adding first
			first = field;
			field.next = null;
			field.prev = null;
			field.is_dynamic = true;
			count ++;
		}
		else
		{
			
			after_field.next = field;
			field.prev = after_field;
			field.next = null;
			count ++;
			field.is_dynamic = true;
		}
	}

	/**
	 * Saves  all the positions of fields which are not yet yet placed on its tile
	 * @param out
	 * @throws IOException
	 */
	public void save(DataOutputStream out)
			throws IOException
	{
		Field field = first;

		// Layout: count, then gx, gy, displacement and falling for each listed field, then the
		// exploding count and a gx, gy pair for each exploding field.
		out.writeInt(count);
		
		while (field != null)
		{
			out.writeInt(field.gx);
			out.writeInt(field.gy);
			out.writeFloat(field.displacement);
			out.writeBoolean(field.falling);
			field = field.next;
		}
		
		int count = 0;
		field = exploding;
		while (field != null)
		{
			count ++;
			field = field.explode_next;
		}

		out.writeInt(count);
		
		field = exploding ;
		while (field != null)
		{
			out.writeInt(field.gx);
			out.writeInt(field.gy);
			field = field.explode_next;
		}
	}
}
