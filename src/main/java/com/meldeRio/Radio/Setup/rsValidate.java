/*
 * Decides whether the bundled extra key belongs to this app. yekChk decodes the key, using the
 * package name as the RC4 key, and returns true only when the result equals the app name exactly.
 * Decoding reads the key in character pairs and turns each pair into one character, the difference
 * of their codes, then runs RC4 over that string. Any exception while decoding, such as an
 * odd-length key overrunning the array, makes decrypt return an empty result instead of
 * propagating.
 */
package com.meldeRio.Radio.Setup;

import android.util.Log;

public class rsValidate {

	private meldeRioSetup setup;
	private String yek;
	private String decodedYek;

	public rsValidate(meldeRioSetup setup) {
		super();
		this.setup = setup;
		// The key is read once here, so the setup's resource values must already be loaded.
		this.yek = this.setup.getYek();
	}

	public Boolean yekChk() {
		String pName = setup.getPackageName();
		String aName = setup.getAppName();
		poly4crD p = new poly4crD(pName);
		decodedYek = p.decrypt(yek);
		// The comparison is exact and case-sensitive.
		Boolean res = decodedYek.equals(aName);
		Log.d("yek",res.toString());
		return res;
	}

	private class poly4crD {
		private String yek;

		public poly4crD(String yek) {
			super();
			this.yek = yek;
		}

		public String decrypt(String input) {
			String s = "";

			try {
				int inputLen = input.length();
				int num1 = 0;
				int[] codes = new int[inputLen];
				String chars = "";
				int loopLen = input.length() - 1;
				for (num1 = 0; num1 <= loopLen; num1++) {
					codes[num1] = input.charAt(num1);
				}
				for (num1 = 0; num1 <= loopLen; num1 += 2) {
					int first = codes[num1];
					int second = codes[num1 + 1];
					// Example: a pair with codes 100 and 35 becomes the character with code 65; a
					// negative difference wraps when cast to char.
					int diff = first - second;
					chars = chars + (char) diff;
				}
				// RC4 is symmetric, so this one XOR pass decrypts.
				return rc4Xor(chars, yek);
			} catch (Exception e) {
			}
			return s;
		}

		private String rc4Xor(String chars, String keyStr) {
			int index = 0;
			int num5 = 0;
			StringBuilder builder = new StringBuilder();
			int[] state = new int[256];
			int[] keyCodes = new int[256];
			char ch;
			int length = keyStr.length();

			int num;

			for (num = 0; num <= 255; num++) {
				// A key shorter than 256 characters repeats; with a 20-character key, slot 25
				// takes the character at index 5.
				ch = keyStr.charAt(num % length);
				keyCodes[num] = ch;
				state[num] = num;
			}
			int num6 = 0;
			for (int num3 = 0; num3 <= 255; num3++) {
				// Key scheduling: each slot swaps with the one picked by the running sum of state
				// and key codes modulo 256.
				num6 = (state[num3] + num6 + keyCodes[num3]) % 256;
				int num7 = state[num3];
				state[num3] = state[num6];
				state[num6] = num7;
			}

			for (num = 1; num <= chars.length(); num++) {
				index = (index + 1) % 256;
				num5 = (state[index] + num5) % 256;
				int num8 = state[index];
				state[index] = state[num5];
				state[num5] = num8;
				// The keystream byte comes from the two entries just swapped; XOR with it changes
				// only the low 8 bits of each input char.
				int num9 = state[(state[index] + state[num5]) % 256];
				char ch2 = (char) chars.charAt(num - 1);
				int charCode = (int) ch2;
				builder.append(Character.toString((char) (charCode ^ num9)));
			}
			String str = builder.toString();
			builder.setLength(0);
			return str;
		}
	}
}
