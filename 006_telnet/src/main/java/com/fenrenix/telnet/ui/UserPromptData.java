package com.fenrenix.telnet.ui;

/**
 * What a user prompt shows (Title, Prompt, echo, donebutton) and what it hands back (Reply,
 * status: OK pressed, done: Done pressed).
 */
public class UserPromptData {
	/**
	 * Title, Prompt and Reply start as empty strings rather than null.
	 */
	public String Title = "";
	public String Prompt = "";
	public String Reply = "";
	public boolean echo;
	public boolean status;
	public boolean done;
	public boolean donebutton;
}
