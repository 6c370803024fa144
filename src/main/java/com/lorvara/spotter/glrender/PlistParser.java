/*
 * Turns a flat XML property list into a JSONObject by SAX parsing into a handler that writes the
 * outer result field. The handler collects element text, remembers each key element and, at the
 * end of every real, string or integer element, puts that text under the last key. Both parse
 * methods return null on any parse or I/O failure.
 */
package com.lorvara.spotter.glrender;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse XML .plist configurations and produce JSONObject
 */
public class PlistParser {
	JSONObject result;


	public PlistParser() {
	}


	public JSONObject parseFile(File file) {
		SAXParserFactory spf;
		SAXParser sp;
		try {
			spf = SAXParserFactory.newInstance();
			sp = spf.newSAXParser();

			sp.parse(file, new PlistHandler());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return result;
	}

	public JSONObject parseStream(InputStream in) {
		SAXParserFactory spf;
		SAXParser sp;
		try {
			spf = SAXParserFactory.newInstance();
			sp = spf.newSAXParser();

			sp.parse(in, new PlistHandler());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return result;
	}


	public class PlistHandler extends DefaultHandler {
		String key;
		String value;
		String text;

		/**
		 * Answering every entity or DTD request with empty input keeps the parser from reading
		 * anything outside the given document.
		 */
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			// Never load external entities or DTDs
			return new InputSource(new StringReader(""));
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// Text can arrive in several chunks, so it is appended until the next start element
			// resets it.
			text = text + new String(ch, start, length);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			text = "";
			// Every dict start replaces result with a new object, so the returned object holds
			// only pairs read after the last dict opened.
			if ("dict".equals(qName)) result = new JSONObject();
		}

		@Override
		public void endElement(final String uri, final String localName, final String qName) {
			if ("key".equals(qName)) key = text;

			// All values are stored as strings, numbers included; other elements such as true or
			// false store nothing.
			value = null;
			if ("real".equals(qName)) value = text;
			if ("string".equals(qName)) value = text;
			if ("integer".equals(qName)) value = text;

			if (value != null) {
				try {
					// A put failure, such as on a null result before any dict, is caught and the
					// pair dropped.
					result.put(key, value);
				} catch (Exception e) {
					// Suppress put exceptions
				}
			}
		}
	}
}
