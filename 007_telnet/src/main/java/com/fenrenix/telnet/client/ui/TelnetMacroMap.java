/*
 * Holds the configured telnet macros, each a MacroKey shortcut mapped to the command text it
 * sends, behind a lazily created singleton. The macro dialog loads, edits and saves through
 * getInstance(). The shortcuts still free are worked out from the fixed MacroKey list.
 */
package com.fenrenix.telnet.client.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public class TelnetMacroMap {
	
	/**
	 * The public field and getConfiguredMacro expose the same live map, so callers change it
	 * directly.
	 */
	public HashMap<MacroKey,String> ConfiguredMacro = new HashMap<MacroKey,String> ();
	public static ArrayList<String> shortcutKeys = new ArrayList<String> ();
	private static TelnetMacroMap macroMap = null;
	
	public static TelnetMacroMap getInstance() {
		if(macroMap == null) {
			macroMap = new TelnetMacroMap();
		}
		return macroMap;		
	}
	
	public HashMap<MacroKey, String> getConfiguredMacro() {
		return ConfiguredMacro;
	}
	
	/**
	 * Returns a new list of every MacroKey constant, in declaration order, that has no command.
	 * For example, with F2 and F10 configured it returns the other 23 keys, starting with F3.
	 */
	public ArrayList<MacroKey> unusedShortcutKeys(){
		Set<MacroKey> usedKeys = ConfiguredMacro.keySet();
		ArrayList<MacroKey> list = getMacroList();
		list.removeAll(usedKeys);
		return list;
	}
	
	public ArrayList<MacroKey> usedShortcutKeys(){
		Set<MacroKey> usedKeys = ConfiguredMacro.keySet();		
		ArrayList<MacroKey> list = new ArrayList<MacroKey>();
		list.addAll(usedKeys);		
		return list;
		
	}
	
	public void addToConfiguredMacro(MacroKey key, String cmdToBeExecuted) {
		ConfiguredMacro.put(key, cmdToBeExecuted);		
	}
	
	/**
	 * Behaves exactly like addToConfiguredMacro: put replaces any command already stored for the
	 * key.
	 */
	public void updateConfiguredMacro(MacroKey key, String cmdTobeExecuted) {
		ConfiguredMacro.put(key, cmdTobeExecuted);
	}
	
	public void removeFromConfiguredMacro(MacroKey key) {
		ConfiguredMacro.remove(key);
	}
			
	ArrayList<MacroKey> getMacroList() {
		ArrayList<MacroKey> list = new ArrayList<MacroKey> (Arrays.asList(MacroKey.values()));
		return list;
	}
	
	
	/**
	 * name() gives the constant identifier used as the property key when saving, while toString()
	 * gives the display label, such as "Ctrl + /".
	 */
	public enum MacroKey {	
		F2("F2"), F3("F3"), F4("F4"), F8("F8"), Alt_F9("Alt + F9"), F10("F10"), 
		Ctrl_F3("Ctrl + F3"), Ctrl_d("Ctrl + d"), Ctrl_g("Ctrl + g"), Ctrl_j("Ctrl + j"), Ctrl_k("Ctrl + k"), Ctrl_l("Ctrl + l"), 
		Ctrl_o("Ctrl + o"), Ctrl_p("Ctrl + p"), Ctrl_r("Ctrl + r"), Ctrl_t("Ctrl + t"), Ctrl_y("Ctrl + y"), Ctrl_z("Ctrl + z"),
		Ctrl_0("Ctrl + 0"), Ctrl_1("Ctrl + 1"), Ctrl_2("Ctrl + 2"), Ctrl_7("Ctrl + 7"), Ctrl_8("Ctrl + 8"), Ctrl_9("Ctrl + 9"), Ctrl_FRWSLASH("Ctrl + /");
		
		private final String name;
		
		private MacroKey(String s) {
			name = s;		
		}
		
		public String toString() {
			return name;
		}
	}

}
