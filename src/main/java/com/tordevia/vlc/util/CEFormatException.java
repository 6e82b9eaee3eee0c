/*
 * Checked I/O exception that carries a caller-supplied message about a format error.
 */
package com.tordevia.vlc.util;

import java.io.IOException;

public class CEFormatException extends IOException{
	static final long serialVersionUID = -7139121221067081482L;

	public CEFormatException(String message){
		super(message);
	}
}
