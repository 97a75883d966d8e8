package com.torvenix.sandr;

import javax.swing.JLabel;

class MessageReporter extends UIReporter{
	JLabel target = null;

	MessageReporter(SandRCore src, JLabel target) {
		super(src);
		this.target = target;
	}
	
	void printMessage(){
		target.setText(src.getMessage());
	}
}
