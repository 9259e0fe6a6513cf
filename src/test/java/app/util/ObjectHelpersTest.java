/*
 * Checks ObjectHelpers: null-safe equality, a hash over varargs that depends on their order, and a
 * toString builder that prints the class's simple name and its name=value pairs in the order they
 * were added.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObjectHelpersTest {

	@Test
	public void equalHashAndToStringHelper() {
		assertTrue(ObjectHelpers.equal(null, null));
		assertTrue(ObjectHelpers.equal("a", new String("a")));
		assertFalse(ObjectHelpers.equal("a", null));
		assertFalse(ObjectHelpers.equal(null, "a"));
		assertEquals(ObjectHelpers.hash("a", null, 1), ObjectHelpers.hash("a", null, 1));
		assertNotEquals(ObjectHelpers.hash("a", "b"), ObjectHelpers.hash("b", "a"));

		StringBuilder value = new StringBuilder("1");
		ObjectHelpers.ToStringHelper helper = ObjectHelpers.toStringHelper(new Object() {
		});
		// An anonymous class has an empty simple name, which leaves only the braces.
		assertEquals("{}", helper.toString());
		helper = ObjectHelpers.toStringHelper(this).add("a", value).add("b", null);
		value.append("2");
		// The value is shown as it was when added: appending "2" afterwards does not change the
		// output, and a null value prints as null.
		assertEquals("ObjectHelpersTest{a=1, b=null}", helper.toString());
		assertThrows(NullPointerException.class, () -> ObjectHelpers.toStringHelper(null));
		// A null object or a null name throws at once.
		assertThrows(NullPointerException.class, () -> ObjectHelpers.toStringHelper(this).add(null, 1));
	}
}
