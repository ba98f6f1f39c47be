/*
 * A screen button centred on a point, drawn as an optional nine-patch of size w by h with an
 * optional texture on top. Render stores the centre it draws at. RenderRegion, every Text method
 * and Pressed all use that stored centre, so they reflect the last Render call and should follow
 * it.
 */
package com.syvevia.robominer;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;

public class Button
{
	NinePatch patch;
	float x,y,w,h;
	TextureRegion texture;
	float tw,th;
	
	public Button(NinePatch patch, int w, int h)
	{
		this.patch = patch;
		this.w = w;
		this.h = h;
	}
	
	public void Set(TextureRegion texture, int tw, int th)
	{
		this.texture = texture;
		this.tw = tw;
		this.th = th;
	}
	
	public void Render(SpriteBatch batch, int x, int y)
	{
		this.x = x;
		this.y = y;
		if (patch != null)
			patch.draw(batch, x-w/2, y-h/2, w,h);
		if (texture != null)
			batch.draw(texture, x-tw/2, y-th/2, tw, th);
	}
	
	public void RenderRegion(SpriteBatch batch, TextureRegion reg, int width, int height)
	{
		// Draws reg centred on the position stored by the last Render, at the given size.
		batch.draw(reg, x-width/2, y-height/2, width, height);
	}

	public void TextLeft(SpriteBatch batch, BitmapFont font, String text)
	{
		// Wraps text into the strip from screen x 0 to 16 pixels left of the button, right-aligned.
		font.draw(batch, text, 0, y+24 , x - w/2 - 16 , Align.right, true);
	}
	
	public void TextRight(SpriteBatch batch, BitmapFont font, String text)
	{
		// Starts 16 pixels past the right edge and does not wrap.
		font.draw(batch, text, x+ w/2   + 16, y+24);
	}

	public void TextCenter(SpriteBatch batch, BitmapFont font, String text)
	{
		// Text is centred across the button width.
		font.draw(batch, text, x - w/2,  y+24, w, Align.center, true);
	}
	
	public void TextInner(SpriteBatch batch, BitmapFont font, String text)
	{
		// The top of the text sits 16 pixels below the button's top edge, so it is drawn inside
		// the button.
		font.draw(batch, text, x - w/2,  y + h/2 - 16, w, Align.center, true);
	}
	
	public void TextBottom(SpriteBatch batch, BitmapFont font, String text)
	{
		// The text hangs 12 pixels below the bottom edge.
		font.draw(batch, text, x - w/2,  y - h/2 -12, w, Align.center, true);
	}
	
	public void TextTop(SpriteBatch batch, BitmapFont font, String text)
	{
		font.draw(batch, text, x - w/2,  y + h/2 +60, w, Align.center, true);
	}
	
	public boolean Pressed(Vector3 p)
	{
		// Edges count as inside: with x 200 and w 100, any p.x from 150 to 250 passes.
		if (p.x < x - w/2 )
			return false;
		if (p.x > x + w/2 )
			return false;
		if (p.y < y - h/2 )
			return false;
		if (p.y > y + h/2 )
			return false;
		
		return true;
	}
	
}
