/*
 * Shows a one-line progress summary on a label: directories and files processed, and files with
 * hits.
 */
package com.torvenix.sandr;

import javax.swing.JLabel;

class StatusReporter extends MessageReporter{
	StringBuilder sb = new StringBuilder();

	StatusReporter(SandRCore src, JLabel target) {
		super(src, target);
	}
	
	void printMessage(){
		 sb.append("Processed: Dir - ").append(src.getDirectoryProcessed()).append(", File - ")
		.append(src.getFileProcessed()).append(". Found in files: ").append(src.getSearchHitCount()).append(" files");
		 show(sb.toString());
		 // The builder is reused on every call, so clearing it stops each message from carrying
		 // the previous ones.
		 sb.setLength(0);//reset	
	}
}
