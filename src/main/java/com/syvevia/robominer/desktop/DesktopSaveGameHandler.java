package com.syvevia.robominer.desktop;

import com.syvevia.robominer.SaveGameHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Desktop saving: one file for each slot in a folder, written to a temporary file first and moved
 * over the slot's file only by confirm_save, so a failed save leaves the slot as it was.
 */
public class DesktopSaveGameHandler implements SaveGameHandler
{
	File folder;

	public DesktopSaveGameHandler(File folder)
	{
		this.folder = folder;
	}

	File slot_file(int slot)
	{
		return new File(folder, "slot" + slot + ".sav");
	}

	File temp_file(int slot)
	{
		return new File(folder, "slot" + slot + ".tmp");
	}

	@Override
	public OutputStream save(int slot) throws IOException
	{
		folder.mkdirs();
		return new FileOutputStream(temp_file(slot));
	}

	@Override
	public void confirm_save(int slot) throws IOException
	{
		Files.move(temp_file(slot).toPath(), slot_file(slot).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	@Override
	public InputStream load(int slot) throws IOException
	{
		// FileInputStream throws FileNotFoundException for an empty slot.
		return new FileInputStream(slot_file(slot));
	}

	@Override
	public void delete(int slot)
	{
		slot_file(slot).delete();
	}

	@Override
	public boolean has_sd()
	{
		// Desktop has all three slots.
		return true;
	}
}
