/*
 * Checks AlarmCenterConfig's volume and voice-language texts inside and past their ranges, then
 * checks that clone carries the set fields over.
 */
package com.melnevik.smarthome2;

import static org.junit.Assert.assertEquals;

import com.melnevik.smart.xmlparser.AlarmCenterConfig;

import org.junit.Test;

public class AlarmCenterConfigTest extends AppTestBase {
	@Test
	public void volumeAndLanguageTextsAndClone() {
		AlarmCenterConfig config = new AlarmCenterConfig();
		// The index is the volume value, so values 2 and 3 both read Loud.
		String[] volumes = { "Mute", "Low", "Loud", "Loud" };
		for (int v = 0; v < volumes.length; v++) {
			config.setvolume(v);
			assertEquals(volumes[v], config.getVolumeText());
		}
		config.setLanguage(1);
		assertEquals(R.string.english_female, config.getLanguageStrResId());
		config.setLanguage(18);
		assertEquals(R.string.russia_male, config.getLanguageStrResId());
		// 19 is past the last voice and 0 is before the first, so both map to no resource, 0.
		config.setLanguage(19);
		assertEquals(0, config.getLanguageStrResId());
		config.setLanguage(0);
		assertEquals(0, config.getLanguageStrResId());
		config.setLanguage(5);
		config.setAlarmDelay(30);
		AlarmCenterConfig copy = config.clone();
		assertEquals(5, copy.getLanguage());
		assertEquals(30, copy.getAlarmDelay());
		// 3 is the volume the loop above left set.
		assertEquals(3, copy.getvolume());
	}
}
