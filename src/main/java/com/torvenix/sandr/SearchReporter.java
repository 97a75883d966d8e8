/*
 * Streams the growing search result list from SandRCore into a text area while running on a worker
 * thread. It polls every 100 ms and hands each new path to the Swing event thread.
 */
package com.torvenix.sandr;

import java.awt.EventQueue;
import java.io.File;
import java.util.Vector;

import javax.swing.JTextArea;

class SearchReporter extends UIReporter{
	JTextArea target= null;
	/**
	 * Static, so every instance shares it; the constructor resets it to zero.
	 */
	static int lastFileCount = 0;

	SearchReporter(SandRCore src, JTextArea target) {
		super(src);
		this.target = target;
		lastFileCount = 0;
	}
	
	
	void printMessage(){
		Vector<File> result = src.getSearchResult();
		int fileCount = 0;
		boolean clear = false;

		while(!this.stopped){
			fileCount = result.size();
			if(fileCount > 0 && !clear){
				// Runs only on the first pass that sees results, clearing the old text once.
				EventQueue.invokeLater(() -> target.setText(""));
				clear = true;
			}
			int newFiles = 0;
			// E.g. lastFileCount 3 and size 5 give newFiles 2, so elements 3 and 4 are appended
			// and the count becomes 5.
			if((newFiles = fileCount - lastFileCount) > 0){
				for(int i = 0; i< newFiles;i++){
					File file = result.elementAt(lastFileCount + i);
					EventQueue.invokeLater(() -> {
						target.append(file.getAbsolutePath()+"\n");
						target.setCaretPosition(target.getDocument().getLength());
					});
				}
				lastFileCount = fileCount;
			}
			try{
				Thread.yield();
				Thread.sleep(100);
			}catch(InterruptedException ex){
								
				target.setText(target.getText() + "\n" + "An error occurred. Cannot show rest of search results. Please trye again.");

			}
		}		

	}

}
