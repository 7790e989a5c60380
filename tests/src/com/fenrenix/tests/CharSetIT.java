package com.fenrenix.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.fenrenix.tde.core.characterset.OS2200CharSetPlugin;

class CharSetIT {

	private static String fromHost(String hostText, String charSet) {
		// ISO-8859-1 maps each char 0 to 255 to one byte, so the string carries the host bytes
		// unchanged.
		byte[] bytes = hostText.getBytes(StandardCharsets.ISO_8859_1);
		// The converter returns UTF-16BE bytes.
		return new String(OS2200CharSetPlugin.ConvertBufferToUnicode(bytes, bytes.length, charSet),
				StandardCharsets.UTF_16BE);
	}

	/** Host bytes of a seven-bit national set become their characters, and back again; ASCII stays. */
	@Test
	void sevenBitSetsConvertBothWays() {
		assertTrue(Arrays.asList(OS2200CharSetPlugin.ListCharSetsArray()).contains("German"));
		// Two punctuation bytes stand for umlauts in the German set; the other bytes keep their
		// ASCII meaning.
		assertEquals("\u00c4pfel \u00fcber", fromHost("[pfel }ber", "German"));
		assertArrayEquals("[pfel }ber".getBytes(StandardCharsets.US_ASCII),
				OS2200CharSetPlugin.ConvertBufferToFenrenixNoSring("\u00c4pfel \u00fcber", "German"));
	}

	/** Without a character set each byte stands for itself; an unknown name falls back to no conversion. */
	@Test
	void noConversionKeepsEveryByte() {
		assertEquals("A\u00e9\u0081", fromHost("A\u00e9\u0081", OS2200CharSetPlugin.NoCharConversion));
		// An unknown name gives index 0 rather than an error.
		assertEquals(0, OS2200CharSetPlugin.FindCharSetinArray("Klingon"));
	}
}
