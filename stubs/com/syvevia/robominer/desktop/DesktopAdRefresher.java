package com.syvevia.robominer.desktop;

import com.badlogic.gdx.Gdx;
import com.syvevia.robominer.AdRefresher;

/**
 * Stand-in for the ad and billing service (banner, interstitial, ad-free purchase, privacy form),
 * which is not part of this project. It only logs each call; the ad-free purchase always stays
 * unpaid.
 */
public class DesktopAdRefresher implements AdRefresher
{
	@Override
	public void buyadfree()
	{
		Gdx.app.log("AdRefresher", "buyadfree: no billing service here, the game stays unpaid");
	}

	@Override
	public void update_ad()
	{
		Gdx.app.log("AdRefresher", "update_ad");
	}

	@Override
	public void exit()
	{
		Gdx.app.log("AdRefresher", "exit");
	}

	@Override
	public void adrect()
	{
		Gdx.app.log("AdRefresher", "adrect");
	}

	@Override
	public void interstitial()
	{
		Gdx.app.log("AdRefresher", "interstitial");
	}

	@Override
	public void ShowPrivacy()
	{
		Gdx.app.log("AdRefresher", "ShowPrivacy: no privacy form here");
	}
}
