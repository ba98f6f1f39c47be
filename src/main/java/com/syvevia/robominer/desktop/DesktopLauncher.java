package com.syvevia.robominer.desktop;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.syvevia.robominer.RoboMinerGame;

import java.io.File;

/**
 * Starts the game on the desktop: saves and preferences go to .robominer in the user's home.
 */
public class DesktopLauncher
{
	/**
	 * The game as the desktop runs it, saving into folder.
	 */
	public static RoboMinerGame game(File folder)
	{
		RoboMinerGame game = new RoboMinerGame(new DesktopSaveGameHandler(folder));
		game.refresher = new DesktopAdRefresher();
		return game;
	}

	public static void main(String[] args)
	{
		RoboMinerGame game = game(new File(System.getProperty("user.home"), ".robominer"));

		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("RoboMinerGame");
		config.setWindowedMode(1280, 720);
		config.setPreferencesConfig(".robominer/", FileType.External);
		new Lwjgl3Application(game, config);
	}
}
