package com.syvevia.robominer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The platform's side of saving: one save file for each slot 0, 1 and 2.
 */
public interface SaveGameHandler
{
	/**
	 * Opens a stream for a new save of the slot; the slot keeps its old file until confirm_save.
	 */
	OutputStream save(int slot) throws IOException;

	/**
	 * Puts the save written through save(slot) in place as the slot's file.
	 */
	void confirm_save(int slot) throws IOException;

	/**
	 * @throws FileNotFoundException when the slot is empty
	 */
	InputStream load(int slot) throws IOException;

	void delete(int slot);

	/**
	 * Whether slots 1 and 2 can be used.
	 */
	boolean has_sd();
}
