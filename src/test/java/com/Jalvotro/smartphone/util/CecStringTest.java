package com.Jalvotro.smartphone.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Setup requests carry user input (Wi-Fi and e-mail passwords) inside XML elements. */
public class CecStringTest {

	@Test
	public void escapesXmlSpecialCharactersOfTheValue() {
		assertEquals("<Password>a&amp;b&lt;c&gt;d</Password>", CecString.makeXmlElement("Password", "a&b<c>d"));
		assertEquals("<Minute>7</Minute>", CecString.makeXmlElement("Minute", 7));
	}
}
