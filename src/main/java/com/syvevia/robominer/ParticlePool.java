package com.syvevia.robominer;

import java.util.Random;

/**
 * Particles, created pool that reuses old particles. Allow to create particles
 * in given position moving in range in random direction. Inserting new particle
 * if necessary and reusing old ones if not needed.
 */
public class ParticlePool {
	/**
	 * Doubly linked through pool_next and pool_prev; getUnusedParticle puts taken particles at the
	 * front and takes free ones from the back.
	 */
	public Particle first = null;
	public Particle last = null;

	/**
	 * Number of particles created on reset
	 */
	private int initial_count = 0;

	Random rnd = new Random();

	public ParticlePool(int initial_count) {
		this.initial_count = initial_count;
		reset();
	}

	final int EXPLOSION_COUNT = 9;

	public void addExplosion(Field f) {
		for (int i = 0; i < EXPLOSION_COUNT; i++) {
			Particle p = getUnusedParticle();
			// Offsets run from -31 to 32 pixels around the tile centre; direction x is in -1 to 1
			// and y in 0 to 1, so particles start moving upward.
			p.set(f.sx - rnd.nextInt(64) + 32, f.sy - rnd.nextInt(64) + 32, 2.0f * rnd.nextFloat() - 1.0f,
					rnd.nextFloat(), f);
		}
	}

	/**
	 * Unlinks every particle and builds initial_count new ones. getUnusedParticle needs at least
	 * two in the list, so initial_count must be 2 or more.
	 */
	public void reset() {
		Particle p = last;
		while (p != null) {
			Particle prev_p = p.pool_prev;
			if (prev_p != null)
				prev_p.pool_next = null;
			p.pool_prev = null;
			p.pool_next = null;
			p = prev_p;
		}
		first = null;
		last = null;
		for (int i = 0; i < initial_count; i++) {
			p = new Particle();
			insertLast(p);
		}
	}

	private void insertLast(Particle p) {
		if (last == null) {
			first = p;
			last = p;
		} else {
			last.pool_next = p;
			p.pool_prev = last;
			last = p;
		}
	}

	/**
	 * P must be contained in list
	 * 
	 * @return next object
	 */
	public Particle moveToEnd(Particle p) {
		Particle next_p = p.pool_next;
		Particle prev_p = p.pool_prev;

		if (next_p == null) {
			// already on the end
		} else if (first == p) {
			p.pool_next = null;
			last.pool_next = p;
			p.pool_prev = last;
			last = p;
			first = next_p;
			next_p.pool_prev = null;
		} else {
			prev_p.pool_next = next_p;
			next_p.pool_prev = prev_p;

			last.pool_next = p;
			p.pool_prev = last;
			p.pool_next = null;
			last = p;
		}
		return next_p;
	}

	/**
	 * Only clears the used flags; order and links stay as they are.
	 */
	public void clear() {
		Particle p = first;
		while (p != null) {
			p.pool_used = false;
			p = p.pool_next;
		}
	}

	/**
	 * Reuses the back particle if it is free, otherwise allocates a new one, so the pool only
	 * grows. Either way the particle goes to the front marked used.
	 */
	private Particle getUnusedParticle() {
		Particle free_p = last;

		if (free_p.pool_used) {
			// All used, so inserting new one.
			free_p = new Particle();
		} else {
			free_p.pool_prev.pool_next = null;
			last = free_p.pool_prev;
			last.pool_next = null;
		}
		free_p.pool_used = true;
		free_p.pool_next = first;
		free_p.pool_prev = null;
		first.pool_prev = free_p;
		first = free_p;
		return free_p;
	}
}
