package app.barcode;

import java.util.Map;

/**
 * <p>
 * The main class which implements CODE decoding -- as opposed to locating and extracting
 * the CODE from an image.
 */
public final class CodeDecoder {

	private final reedsolomon.ReedSolomonDecoder rsDecoder;

	public CodeDecoder() {
		rsDecoder = new reedsolomon.ReedSolomonDecoder(reedsolomon.GenericGF.o);
	}

	/**
	 * Convenience method that can decode a CODE detected in an image or barcode scan.
	 * 
	 * @param bits
	 *            booleans representing white/black CODE cells
	 * 
	 * @param hints
	 *            decoding hints that should be used to influence decoding
	 * 
	 * @return text and bytes encoded within the CODE
	 * 
	 * 
	 * @throws zxing.FormatException
	 *             if the CODE cannot be decoded
	 * 
	 * @throws zxing.ChecksumException
	 *             if error correction fails
	 */
	public common.DecoderResult decode(common.BitMatrix bits, Map<zxing.DecodeHintType, ?> hints)
			throws zxing.ChecksumException, zxing.FormatException {
		BitMatrixParser parser = new BitMatrixParser(bits);

		byte[] codewords = parser.readCodewords();

		/*
		 * Correct block 0 first; its first codeword holds the mode.
		 */

		correctBlocks(codewords, 0, 10, 10, 0);

		// The mode is the low 4 bits of the first codeword, so block 0 must be corrected before
		// this read. Only modes 2 to 5 are accepted.
		int format = ((int) codewords[0]) & 0xF;
		int dataLength;
		switch (format) {
			case 2:
			case 3:
			case 4:
				// Codewords from offset 20 hold two interleaved blocks: 84 data and 40 EC make
				// 124, split into even and odd halves of 62 with 20 EC each.
				correctBlocks(codewords, 20, 84, 40, 1);
				correctBlocks(codewords, 20, 84, 40, 2);
				dataLength = 94;
				break;
			case 5:
				// Mode 5 shifts the split to 68 data and 56 EC, still 124 codewords, with 28 EC
				// per interleaved half.
				correctBlocks(codewords, 20, 68, 56, 1);
				correctBlocks(codewords, 20, 68, 56, 2);
				dataLength = 78;
				break;
			default:
				throw zxing.FormatException.getFormatInstance();
		}

		byte[] correctedData = new byte[dataLength];
		// Codewords 10 to 19 are block 0's EC and are dropped. Mode 2 gives 10 + 84 = 94 data
		// bytes.
		System.arraycopy(codewords, 0, correctedData, 0, 10);
		System.arraycopy(codewords, 20, correctedData, 10, correctedData.length - 10);

		return DecodedStreamParser.decode(correctedData, format);
	}

	/**
	 * Given data and error-correction codewords received, possibly corrupted by errors, attempts to correct the
	 * errors in-place using Reed-Solomon error correction.
	 */
	private void correctBlocks(byte[] codewords, int dataOffset, int dataLength, int ecLength, int startOffset)
			throws zxing.ChecksumException {
		int totalLength = dataLength + ecLength;
		// startOffset 0 corrects every codeword. 1 takes the even positions and 2 the odd ones,
		// each half as long.
		int jump = (startOffset == 0) ? 1 : 2;

		// First read into an array of ints
		int[] codewordsInts = new int[totalLength / jump];
		for (int i = 0; i < totalLength; i++) {
			if ((startOffset == 0) || (i % 2 == startOffset - 1))
				codewordsInts[i / jump] = codewords[i + dataOffset] & 0xFF;
		}
		try {
			// The EC count is split evenly between the two interleaved halves.
			int ecLengthCorrected = ecLength / jump;
			rsDecoder.decode(codewordsInts, ecLengthCorrected);
		} catch (reedsolomon.ReedSolomonException ignored) {
			// Any Reed-Solomon failure is reported as a checksum error, and codewords are left
			// unchanged.
			throw zxing.ChecksumException.getChecksumInstance();
		}
		// Copy back into array of bytes -- only need to worry about the bytes that were data
		// We don't care about errors in the error-correction codewords
		for (int i = 0; i < dataLength; i++) {
			// Only data positions are written back; corrected EC codewords are discarded.
			if ((startOffset == 0) || (i % 2 == startOffset - 1))
				codewords[i + dataOffset] = (byte) codewordsInts[i / jump];
		}
	}
}
