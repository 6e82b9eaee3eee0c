/*
 * Two-way string contract: implementations map a source string through encode and decode.
 */
package com.tordevia.vlc.util;

public interface StringEncoder {
	public String decode(String source);
	public String encode(String source);
}
