/*
 * Six no-argument callbacks the game can invoke on a platform-specific implementing class.
 */
package com.syvevia.robominer;

public interface AdRefresher
{
	void buyadfree();

	void update_ad();
	
	void exit();

	void adrect();
	
	void interstitial();
	
	void ShowPrivacy();
	

}
