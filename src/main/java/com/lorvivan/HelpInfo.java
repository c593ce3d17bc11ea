package com.lorvivan;

/**
 * One question and its answer on the help screen.
 */
public class HelpInfo {
	public String question;
	public String answer;

	public HelpInfo(String question, String answer) {
		this.question = question;
		this.answer = answer;
	}
}
