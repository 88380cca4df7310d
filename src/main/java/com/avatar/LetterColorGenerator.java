package com.avatar;

/**
 * Picks the tile colour for a letter avatar. The same text always gets the same colour.
 */
public class LetterColorGenerator {

	public static final LetterColorGenerator DEFAULT = new LetterColorGenerator(new int[] {
			0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6,
			0xff4fc3f7, 0xff4dd0e1, 0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65,
			0xffd4e157, 0xffffd54f, 0xffffb74d, 0xffa1887f, 0xff90a4ae });

	private final int[] colors;

	private LetterColorGenerator(int[] colors) {
		this.colors = colors;
	}

	/** The colour, as an ARGB value, for the given text. */
	public int getColor(String key) {
		return colors[Math.floorMod(key.hashCode(), colors.length)];
	}
}
