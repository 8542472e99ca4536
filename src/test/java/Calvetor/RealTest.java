/*
 * Checks Real, a decimal held as an integer num with des digits after the point, so "3.50" is 350
 * and 2. The tests cover parsing, string output, trunc and the four operations, what bad text
 * prints and leaves behind, and the results on overflow and division by zero.
 */
package Calvetor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RealTest
{
	static void assertReal(int num, int des, Real real)
	{
		// Comparing one joined string puts both fields in a single failure message.
		assertEquals(num + "/" + des, real.num + "/" + real.des);
	}

	@Test
	public void parsesDecimalsAndComputesWithThem()
	{
		assertReal(350, 2, new Real("3.50"));
		assertReal(-5, 1, new Real("-0.5"));
		assertEquals("3.5", new Real("3.50").string());
		assertEquals("-0.5", new Real("-0.5").string());
		assertEquals(12, Real.trunc(new Real("12.34")));
		assertEquals(-1, Real.trunc(new Real("-1.5")));
		assertEquals("1.75", Real.add(new Real("1.5"), new Real("0.25")).string());
		assertEquals("1.25", Real.subtract(new Real("1.5"), new Real("0.25")).string());
		assertEquals("3.75", Real.multiply(new Real("1.5"), new Real("2.5")).string());
		assertEquals("4.5", Real.multiply(new Real("1.5"), 3).string());
		assertEquals("0.25", Real.divide(new Real("1"), new Real("4")).string());
	}

	@Test
	public void badOrEmptyTextIsRefusedAndLeavesTheValueInvalid()
	{
		Phone.listen();
		Real empty = new Real("");
		Real bad = new Real("x1");
		String printed = Phone.heard();
		// Empty text prints the exception name with an empty message; the -1/-1 pair then marks
		// the value invalid, which right reports as false, add answers with null and trunc with
		// -1.
		assertTrue(printed, printed.startsWith("RealNumberFormatException: " + System.getProperty("line.separator")));
		assertTrue(printed, printed.indexOf("RealNumberFormatException: x1") >= 0);
		assertReal(-1, -1, empty);
		assertReal(-1, -1, bad);
		assertFalse(Real.right(empty));
		assertNull(Real.add(empty, new Real(1)));
		assertEquals(-1, Real.trunc(bad));
	}

	@Test
	public void signOrPointAloneFailsToParseAndGivesZero()
	{
		String nl = System.getProperty("line.separator");
		Phone.listen();
		Real minus = new Real("-");
		Real point = new Real(".");
		// A lone '-' or '.' fails with a plain NumberFormatException instead and leaves 0/0, not
		// the invalid -1/-1.
		assertEquals("NumberFormatException: -" + nl + "NumberFormatException: " + nl, Phone.heard());
		assertReal(0, 0, minus);
		assertReal(0, 0, point);
	}

	@Test
	public void overflowDropsDigitsAndDivisionByZeroGivesZero()
	{
		// 20000000.00 times 10 would overflow an int num, so a digit after the point is dropped:
		// 200000000.0 is stored as 2000000000 with des 1.
		assertReal(2000000000, 1, Real.multiply(new Real(2000000000, (byte)2), new Real(10)));
		assertReal(2000000000, 0, Real.multiply(new Real(2000000000, (byte)0), 10));
		// Adding two 200000000.0 values drops the last digit too, giving 400000000 with des 0.
		assertReal(400000000, 0, Real.add(new Real(2000000000, (byte)1), new Real(2000000000, (byte)1)));
		assertReal(0, 0, Real.divide(new Real(5), new Real(0)));
		assertReal(0, 0, Real.divide(new Real(0), new Real(0)));
		// Division stops at nine digits after the point.
		assertEquals("0.333333333", Real.divide(new Real(1), new Real(3)).string());
	}
}
