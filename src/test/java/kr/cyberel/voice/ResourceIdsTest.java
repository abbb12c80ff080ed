/*
 * Checks each line of the R.txt that aapt wrote against the matching static field of the compiled
 * R classes.
 */
package kr.cyberel.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The APK that aapt builds gives every resource the id the checked-in R.java compiles in. */
public class ResourceIdsTest {

	@Test
	public void apkIdsMatchRJava() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("target/aapt-gen/R.txt"));
		// An empty or missing list fails rather than passing with nothing checked; Integer.decode
		// reads the hex ids.
		assertTrue(!lines.isEmpty());
		for (String line : lines) {
			String[] f = line.split(" ");
			int compiled = Class.forName("kr.cyberel.voice.R$" + f[1]).getField(f[2]).getInt(null);
			assertEquals(line, Integer.decode(f[3]).intValue(), compiled);
		}
	}
}
