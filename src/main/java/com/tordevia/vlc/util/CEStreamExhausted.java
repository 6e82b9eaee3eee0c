/*
 * Checked I/O exception subclass with only a default constructor and a fixed serial version.
 */
package com.tordevia.vlc.util;

import java.io.IOException;

public class CEStreamExhausted extends IOException{
	static final long serialVersionUID = -5889118049525891904L;
}
