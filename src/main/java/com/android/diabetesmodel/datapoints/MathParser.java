/*
 * Evaluates an expression by recursive descent: sum handles + and -, product handles * and /, and
 * factor handles signs, parentheses and numbers. All three share mPos, which moves forward as
 * characters are consumed, and processEquation rejects any text left over.
 */
package com.android.diabetesmodel.datapoints;

/**
 * Evaluates an arithmetic expression typed into a number field: decimal numbers,
 * + - * / with the usual precedence, a leading sign and parentheses.
 */

public class MathParser {

	private final String mText;
	private int mPos = 0;

	private MathParser(String text) {
		// Only plain spaces are removed, so the other methods never skip whitespace.
		mText = text.replace(" ", "");
	}

	/**
	 * @throws IllegalArgumentException when the text is not an expression
	 */
	public static Double processEquation(String equation) {
		MathParser parser = new MathParser(equation);
		double result = parser.sum();
		// Leftovers such as the ")3" in "2)3" end parsing early and are reported here.
		if (parser.mPos != parser.mText.length()) {
			throw new IllegalArgumentException("Unexpected '" + parser.mText.charAt(parser.mPos) + "' in " + equation);
		}
		return result;
	}

	private double sum() {
		double value = product();
		// The loop makes operators left-associative: "8-3-2" gives 3, not 7.
		while (mPos < mText.length()) {
			char op = mText.charAt(mPos);
			if (op == '+') {
				mPos++;
				value += product();
			} else if (op == '-') {
				mPos++;
				value -= product();
			} else {
				break;
			}
		}
		return value;
	}

	private double product() {
		double value = factor();
		while (mPos < mText.length()) {
			char op = mText.charAt(mPos);
			if (op == '*') {
				mPos++;
				value *= factor();
			} else if (op == '/') {
				mPos++;
				// Division by zero gives Infinity or NaN, not an exception.
				value /= factor();
			} else {
				break;
			}
		}
		return value;
	}

	private double factor() {
		// A sign binds tighter than * and /, and signs may stack: "--2" gives 2.
		if (mPos < mText.length() && (mText.charAt(mPos) == '-' || mText.charAt(mPos) == '+')) {
			return mText.charAt(mPos++) == '-' ? -factor() : factor();
		}
		if (mPos < mText.length() && mText.charAt(mPos) == '(') {
			mPos++;
			double value = sum();
			if (mPos >= mText.length() || mText.charAt(mPos) != ')') {
				throw new IllegalArgumentException("Missing ')' in " + mText);
			}
			mPos++;
			return value;
		}
		int start = mPos;
		// An empty run, as in "2*" or an empty equation, makes parseDouble throw, and so does a
		// run like "1.2.3".
		while (mPos < mText.length() && (Character.isDigit(mText.charAt(mPos)) || mText.charAt(mPos) == '.')) {
			mPos++;
		}
		// NumberFormatException is an IllegalArgumentException
		return Double.parseDouble(mText.substring(start, mPos));
	}
}
