/*
 * Pulls the Complete Local Name and the reading out of a 29-byte advert for both scan handlers.
 */
package com.zendatro.bleutil;

import java.nio.charset.StandardCharsets;

public class ParseByte {

	/**
	 * Reads a 29-byte advert: returns "<local name>:<temperature>", the temperature in hundredths
	 * of a degree from bytes 27-28 (big-endian), or null when no Complete Local Name is present.
	 */
	public String praseAdv(byte[] adv) {

		String name = null;

		// Each AD structure is a length byte, a type byte and length - 1 data bytes.
		for (int i = 0; i + 1 < adv.length && adv[i] != 0; i += (adv[i] & 0xff) + 1) {

			if (adv[i + 1] == 0x09) {
				// In the test ADVERT, length 14 at index 3 gives 13 characters, THERMO-A00001; min
				// clips a length byte that runs past the end of the array.
				name = new String(adv, i + 2, Math.min((adv[i] & 0xff) - 1, adv.length - i - 2),
						StandardCharsets.US_ASCII);
			}
		}

		if (name == null) {
			return null;
		}

		return name + ":" + (((adv[27] & 0xff) << 8) | (adv[28] & 0xff));
	}

}
