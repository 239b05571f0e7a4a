package com.drarano.epccp.util;

import android.content.Context;
import android.text.SpannableString;

import com.drarano.epccp.EPCCPApplication;
import com.drarano.epccp.caching.expression.ExpressionFetcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Face codes (such as "/f001") in message text: showing them as images and counting them.
 */
public class ExpressionUtil {

	/**
	 * Returns text as a SpannableString in which fetcher sets an ImageSpan with the face's image
	 * over each face code, at once or when the image has been loaded.
	 *
	 * @param fetcher
	 *            loads the images; with null the text gets no images
	 * @param context
	 *            not used: fetcher has the resources
	 * @param text
	 *            the message text
	 * @param regex
	 *            the face codes joined with "|" ({@link EPCCPApplication#FACE_ZHENGZE_EN})
	 * @param toMemoryOnly
	 *            true only loads the faces of text into fetcher's memory cache
	 *            (ExpressionWorker.loadToMemory) and sets no spans; false sets the spans
	 *            (ExpressionWorker.loadImage)
	 */
	public static SpannableString getExpressionString(ExpressionFetcher fetcher, Context context, String text,
			String regex, boolean toMemoryOnly) {
		// Built first, so it is returned with no spans when nothing can be matched.
		SpannableString spannableString = new SpannableString(text);
		Pattern pattern = compile(regex);
		if (fetcher == null || pattern == null) {
			return spannableString;
		}
		// Matching runs on text while spans go on spannableString. Both hold the same characters,
		// so the indices agree.
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			if (toMemoryOnly) {
				// group() is the matched face code itself.
				fetcher.loadToMemory(matcher.group());
			} else {
				fetcher.loadImage(matcher.group(), spannableString, matcher.start(), matcher.end());
			}
		}
		return spannableString;
	}

	/**
	 * Returns the pattern that finds the face codes in a text, for
	 * {@link #getExpressionCount(Pattern, SpannableString, int)}: the codes of
	 * {@link EPCCPApplication#FACE_ZHENGZE_EN}. text is not used; it is the text that will be
	 * searched, not a pattern.
	 *
	 * @return null while no face codes are known
	 */
	public static Pattern getExpressionPattern(String text) {
		return compile(EPCCPApplication.FACE_ZHENGZE_EN);
	}

	/**
	 * Counts the face codes in spannableString from index start to its end.
	 *
	 * @param pattern
	 *            the face codes, from {@link #getExpressionPattern(String)}; null counts 0
	 */
	public static int getExpressionCount(Pattern pattern, SpannableString spannableString, int start) {
		if (pattern == null) {
			return 0;
		}
		Matcher matcher = pattern.matcher(spannableString);
		// Limits matching to [start, length); a start above the length throws
		// IndexOutOfBoundsException.
		matcher.region(start, spannableString.length());
		int count = 0;
		while (matcher.find()) {
			count++;
		}
		return count;
	}

	private static Pattern compile(String regex) {
		// An empty pattern would match the empty string at every index.
		if (regex == null || regex.length() == 0) {
			return null;
		}
		// Compiled on every call, so a changed FACE_ZHENGZE_EN takes effect at once.
		return Pattern.compile(regex);
	}
}
