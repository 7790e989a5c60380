/*
 * Telnet command codes as int values from 0xF0 to 0xFF, shared by implementing this interface.
 */
package com.fenrenix.telnet.lib.TelnetSocket;

/**
 * Telnet command bytes (RFC 854).
 */
public interface TelnetConstants {
	int SE = 0xF0;
	int BRK = 0xF3;
	int IP = 0xF4;
	int AO = 0xF5;
	int SB = 0xFA;
	int WILL = 0xFB;
	int WONT = 0xFC;
	int DO = 0xFD;
	int DONT = 0xFE;
	int IAC = 0xFF;
}
