/*
 * Checks that ProtocolAnalyzer splits a message on "^#" into an integer job code and its
 * arguments, giving an empty array when no separator follows. It throws MissingProtocolException
 * when the first field is not numeric or is empty.
 */
package com.mb.indigo2.imagent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ProtocolAnalyzerTest {

	@Test
	public void splitsTheCodeFromItsArguments() throws Exception {
		ProtocolAnalyzer pa = new ProtocolAnalyzer("105^#a^#b");
		assertEquals(105, pa.getJobCode());
		assertArrayEquals(new String[] { "a", "b" }, pa.getArgs());
		assertEquals(0, new ProtocolAnalyzer("900").getArgs().length);
	}

	@Test
	public void rejectsAMessageWithoutANumericCode() {
		assertThrows(MissingProtocolException.class, () -> new ProtocolAnalyzer("ping^#1"));
		assertThrows(MissingProtocolException.class, () -> new ProtocolAnalyzer("^#^#"));
	}
}
