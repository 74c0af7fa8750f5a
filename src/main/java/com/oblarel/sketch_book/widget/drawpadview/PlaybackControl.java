/*
 * Declares undo, redo, clear and play/pause operations for a drawing player, with state queries.
 */
package com.oblarel.sketch_book.widget.drawpadview;

public interface PlaybackControl{
	
	void undo();
	void redo();
	boolean canUndo();
	void clear();
	void pause();
	void play();
	boolean isPlaying();
}
