package com.syvevia.robominer;

import java.util.Random;

/**
 * Screen shake: a table of random offsets handed out in turn, like Robo's vibros table.
 */
public class Vibro
{
	int[] offsets;
	int index = 0;

	/**
	 * count offsets from -range/2 to range/2 - 1, so 10 gives -5 to 4.
	 */
	public Vibro(int count, int range)
	{
		offsets = new int[count];
		Random rand = new Random();
		for (int i = 0; i < count; i++)
		{
			offsets[i] = rand.nextInt(range) - range / 2;
		}
	}

	public int next()
	{
		int vib = offsets[index];
		index++;
		if (index >= offsets.length)
		{
			index = 0;
		}
		return vib;
	}
}
