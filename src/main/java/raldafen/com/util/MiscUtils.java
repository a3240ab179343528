/*
 * Two static helpers: one maps a drawable file name to its compiled resource ID, and the other
 * measures milliseconds between two timestamp strings. Both swallow exceptions and fall back to 0,
 * so a caller sees 0 rather than an error.
 */
package raldafen.com.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import raldafen.com.R;

public final class MiscUtils {
	
	/**
	 * @param resourceName Filename of the resource, including the extension.
	 * @return Resource ID if found, else 0.
	 */
	public final static int getDrawableResource(String resourceName) {
		// Both sides are lowercased before comparing, so matching ignores case: Characters3.PNG
		// and characters3.png both return R.drawable.characters3. The name must include the .png
		// extension; characters3 alone matches nothing.
		try {
			// The ten digit names characters0 to characters9 come first, then the 26
			// letter-prefixed names acharacters to zcharacters; checks run in order and return at
			// the first match.
			if (resourceName.toLowerCase().equals("characters0.png".toLowerCase())) {
				return R.drawable.characters0;
			}
			if (resourceName.toLowerCase().equals("characters1.png".toLowerCase())) {
				return R.drawable.characters1;
			}
			if (resourceName.toLowerCase().equals("characters2.png".toLowerCase())) {
				return R.drawable.characters2;
			}
			if (resourceName.toLowerCase().equals("characters3.png".toLowerCase())) {
				return R.drawable.characters3;
			}
			if (resourceName.toLowerCase().equals("characters4.png".toLowerCase())) {
				return R.drawable.characters4;
			}
			if (resourceName.toLowerCase().equals("characters5.png".toLowerCase())) {
				return R.drawable.characters5;
			}
			if (resourceName.toLowerCase().equals("characters6.png".toLowerCase())) {
				return R.drawable.characters6;
			}
			if (resourceName.toLowerCase().equals("characters7.png".toLowerCase())) {
				return R.drawable.characters7;
			}
			if (resourceName.toLowerCase().equals("characters8.png".toLowerCase())) {
				return R.drawable.characters8;
			}
			if (resourceName.toLowerCase().equals("characters9.png".toLowerCase())) {
				return R.drawable.characters9;
			}
			if (resourceName.toLowerCase().equals("acharacters.png".toLowerCase())) {
				return R.drawable.acharacters;
			}
			if (resourceName.toLowerCase().equals("bcharacters.png".toLowerCase())) {
				return R.drawable.bcharacters;
			}
			if (resourceName.toLowerCase().equals("ccharacters.png".toLowerCase())) {
				return R.drawable.ccharacters;
			}
			if (resourceName.toLowerCase().equals("dcharacters.png".toLowerCase())) {
				return R.drawable.dcharacters;
			}
			if (resourceName.toLowerCase().equals("echaracters.png".toLowerCase())) {
				return R.drawable.echaracters;
			}
			if (resourceName.toLowerCase().equals("fcharacters.png".toLowerCase())) {
				return R.drawable.fcharacters;
			}
			if (resourceName.toLowerCase().equals("gcharacters.png".toLowerCase())) {
				return R.drawable.gcharacters;
			}
			if (resourceName.toLowerCase().equals("hcharacters.png".toLowerCase())) {
				return R.drawable.hcharacters;
			}
			if (resourceName.toLowerCase().equals("icharacters.png".toLowerCase())) {
				return R.drawable.icharacters;
			}
			if (resourceName.toLowerCase().equals("jcharacters.png".toLowerCase())) {
				return R.drawable.jcharacters;
			}
			if (resourceName.toLowerCase().equals("kcharacters.png".toLowerCase())) {
				return R.drawable.kcharacters;
			}
			if (resourceName.toLowerCase().equals("lcharacters.png".toLowerCase())) {
				return R.drawable.lcharacters;
			}
			if (resourceName.toLowerCase().equals("mcharacters.png".toLowerCase())) {
				return R.drawable.mcharacters;
			}
			if (resourceName.toLowerCase().equals("ncharacters.png".toLowerCase())) {
				return R.drawable.ncharacters;
			}
			if (resourceName.toLowerCase().equals("ocharacters.png".toLowerCase())) {
				return R.drawable.ocharacters;
			}
			if (resourceName.toLowerCase().equals("pcharacters.png".toLowerCase())) {
				return R.drawable.pcharacters;
			}
			if (resourceName.toLowerCase().equals("qcharacters.png".toLowerCase())) {
				return R.drawable.qcharacters;
			}
			if (resourceName.toLowerCase().equals("rcharacters.png".toLowerCase())) {
				return R.drawable.rcharacters;
			}
			if (resourceName.toLowerCase().equals("scharacters.png".toLowerCase())) {
				return R.drawable.scharacters;
			}
			if (resourceName.toLowerCase().equals("tcharacters.png".toLowerCase())) {
				return R.drawable.tcharacters;
			}
			if (resourceName.toLowerCase().equals("ucharacters.png".toLowerCase())) {
				return R.drawable.ucharacters;
			}
			if (resourceName.toLowerCase().equals("vcharacters.png".toLowerCase())) {
				return R.drawable.vcharacters;
			}
			if (resourceName.toLowerCase().equals("wcharacters.png".toLowerCase())) {
				return R.drawable.wcharacters;
			}
			if (resourceName.toLowerCase().equals("xcharacters.png".toLowerCase())) {
				return R.drawable.xcharacters;
			}
			if (resourceName.toLowerCase().equals("ycharacters.png".toLowerCase())) {
				return R.drawable.ycharacters;
			}
			if (resourceName.toLowerCase().equals("zcharacters.png".toLowerCase())) {
				return R.drawable.zcharacters;
			}
		} catch (Exception e) {
		}
		
		// Reached for an unknown name, and also for a null name, whose toLowerCase throws and is
		// swallowed by the empty catch; callers must treat 0 as not found.
		return 0;
	}

	/**
	 * @return Difference in milliseconds, or 0 if a time can't be parsed.
	 */
	public final static long getMillisBetween(String time1, String time2) {
		// Stays 0 if either parse fails, so a failed parse and two equal times give the same
		// result.
		long res = 0;

		// Local-time pattern with a literal T and no zone, parsed in the default time zone; a new
		// formatter per call means none is shared between threads.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		try {
			// Null or malformed input, for example a missing seconds field, makes parse throw and
			// leaves res at 0.
			Date date1 = df.parse(time1);
			Date date2 = df.parse(time2);

			// Result is time2 minus time1, negative when time2 is earlier; for example, 10:00:00
			// and 10:01:30 on the same day give 90000.
			res = date2.getTime() - date1.getTime();
		} catch (Exception e) {
		}

		return res;
	}
	
}
