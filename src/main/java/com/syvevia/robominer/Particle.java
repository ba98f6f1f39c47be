/*
 * A fading particle. set aims it from a field's position, update moves it by a step that shrinks
 * with life while gravity bends it downward, and render draws it scaled and tinted by life.
 */
package com.syvevia.robominer;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class Particle
{
	/**
	 * Position vector for particle
	 */
	public Vector2 position = new Vector2();
	public Vector2 direction = new Vector2();
	
	public float life = 1;
	public int type = Field.FIELD_MUD;
	
	public Particle pool_next = null;
	public Particle pool_prev = null;

    public boolean pool_used = false;

	public void set(float x, float y, float dx, float dy, Field f)
	{
		type = f.type;
		life = 1;
		// Empty cells emit mud-type particles.
		if (f.type == Field.FIELD_EMPTY)
			type = Field.FIELD_MUD;
		position.set(x, y);
		direction.set(dx, dy).nor();
	}
	
	public void update(float dt)
	{
		life -= dt ;
		// With direction still unit length and life at 1, a step moves 10 pixels.
		position.add(direction.cpy().scl( life * 10));
		direction.y -= 4*dt;
	}
	
	public void render(SpriteBatch batch, TextureRegion part)
	{
		batch.setColor(1,1,1, life);
		batch.draw(part,
				position.x, position.y, 64,64, 128, 128, 0.5f*life, 0.5f*life, 0);
	}
}
