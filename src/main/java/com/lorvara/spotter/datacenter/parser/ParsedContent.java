package com.lorvara.spotter.datacenter.parser;

/**
 * The envelope of a server answer: errno as code (0 is success) and msg as text.
 */
public class ParsedContent {
	public int code;
	public String text;
}
