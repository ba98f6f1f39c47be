/*
 * Draws a resizable speech bubble from 15-pixel border and fill pieces cut from one texture, plus
 * a 60x40 tail, with its text held in a BitmapFontCache. setText, or setFit, which only measures,
 * sets width and height to the text size plus 30 pixels of padding. render then lays the frame
 * around that box and draws the cached text, so setText must run before render for any text to
 * appear.
 */
package com.syvevia.robominer;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

public class Bubble {
	TextureRegion left[] = new TextureRegion[3];
	TextureRegion right[] = new TextureRegion[3];
	TextureRegion mid[] = new TextureRegion[3];
	TextureRegion zim;
	float pos_x;
	float pos_y;
	float width = 0, height = 0;
	BitmapFontCache font_cache;

	public Bubble(Texture texture, BitmapFont font) {
		pos_x = 0;
		pos_y = 0;
		left[0] = new TextureRegion(texture, 0, 606, 15, 15); // top
		right[0] = new TextureRegion(texture, 113, 606, 15, 15); // top
		left[1] = new TextureRegion(texture, 0, 606 + 15, 15, 15);
		right[1] = new TextureRegion(texture, 113, 606 + 15, 15, 15);
		left[2] = new TextureRegion(texture, 0, 606 + 30, 15, 15);
		right[2] = new TextureRegion(texture, 113, 606 + 30, 15, 15);
		mid[0] = new TextureRegion(texture, 15, 606, 15, 15); // top
		mid[1] = new TextureRegion(texture, 15, 606 + 15, 15, 15);
		mid[2] = new TextureRegion(texture, 15, 606 + 30, 15, 15);
		zim = new TextureRegion(texture, 48, 606 + 30, 60, 40);
		font_cache = new BitmapFontCache(font);

	}

	/**
	 * Measures with the cache's font without storing the text, so the cache keeps drawing whatever
	 * setText gave it last.
	 */
	public void setFit(String status) {
		GlyphLayout lay = new GlyphLayout(font_cache.getFont(), status);
		this.width = lay.width + 30;
		this.height = lay.height + 30;
	}

	public void setText(String status, int screen_width) {
		// Wraps at screen_width - 60 and lays out at 0,0; render later moves the cache into place.
		font_cache.setText(status, 0, 0, screen_width - 60, Align.left, true);
		GlyphLayout lay = font_cache.getLayouts().first();
		this.width = lay.width + 30;
		this.height = lay.height + 30;
	}

	public void render(SpriteBatch batch, float x, float y) {
		// The box is centred on x + 64, while the tail is drawn at x itself.
		pos_x = x - width / 2 + 64;
		pos_y = y;
		font_cache.setPosition(pos_x + 15, pos_y + height - 15);
		batch.draw(mid[1], pos_x, pos_y, width, height);
		batch.draw(mid[0], pos_x, pos_y + height, width, 15);
		batch.draw(left[1], pos_x - 15, pos_y, 15, height);
		batch.draw(right[1], pos_x + width, pos_y, 15, height);
		batch.draw(left[0], pos_x - 15, pos_y + height);
		batch.draw(right[0], pos_x + width, pos_y + height);
		batch.draw(left[2], pos_x - 15, pos_y - 15);
		batch.draw(right[2], pos_x + width, pos_y - 15);
		batch.draw(zim, x, pos_y - 40);
		// The bottom edge is split around the 60-pixel tail: with width 200 and x 100, pos_x is
		// 64, the left piece spans 36 pixels, and the right one starts at 160 and spans 104,
		// ending at 264, the box's right edge.
		float width1 = x - pos_x;
		batch.draw(mid[2], pos_x, pos_y - 15, width1, 15);
		batch.draw(mid[2], x + 60, pos_y - 15, width - width1 - 60, 15);
		font_cache.draw(batch);
	}

}
