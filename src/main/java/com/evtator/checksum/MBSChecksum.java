package com.evtator.checksum;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Checksum of a message's DATA text. It goes hex-encrypted into the envelope's CHECKSUM field and
 * is compared without regard to case, so the server must compute the same function: CRC-32 of the
 * UTF-8 bytes, as 8 upper-case hex digits (e.g. "{}" gives "A3A6BF43").
 */
public class MBSChecksum {

	public static String generateChecksum(String strData) {
		CRC32 crc = new CRC32();
		crc.update(strData.getBytes(StandardCharsets.UTF_8));
		return String.format("%08X", crc.getValue());
	}
}
