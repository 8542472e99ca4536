/*
 * A decimal number stored as an int mantissa num and a count des of decimal places, so the value
 * is num / 10^des. Parsing, formatting and the static arithmetic first check both operands with
 * right(). They compute in long and, when a result leaves the int range, drop trailing digits and
 * lower des. Errors are printed to System.out and reported as null, -1 or 0, not thrown.
 */
package Calvetor;

public class Real {
	/**
	 * A des of -1 marks an unset or invalid value, which right() rejects; the copy constructor
	 * leaves it so when given null.
	 */
	int num = -1;
	byte des = -1;
	public Real(Real r)	{
		if (right(r)) {
			num=r.num;
			des=r.des;
		}
	}
	public static long MAX_LONG=-1;
	static final String FONT = "-0123456789";
	/**
	 * Accepts only digits, '-' and '.'. For example, "-12.50" gives des=2 and "-1250", so
	 * num=-1250. One leading zero is dropped, so "0.5" parses as 5 with des 1.
	 */
	public Real(String s)	{
		StringBuffer sb=new StringBuffer(s);
		int len=sb.length();
		boolean ok=!(len<=0);
		for (int i = 0;  i < len; i++) {			
			char c=sb.charAt(i);
			ok&=((FONT.indexOf(c)>-1)|
				(c=='.'));
		}
		if (!ok) System.out.println("RealNumberFormatException: "+s);
		else {
			des=-1;
			for (int i=0;i<len&&des==-1;i++) {
				if (sb.charAt(i)=='.') {
					des=(byte)(len-i-1);					
					sb.delete(i,i+1);
				}
			}			
			if (des==-1) des=0;
			if (sb.length()>1&&sb.charAt(0)=='0') sb.delete(0,1);
			else if (sb.length()>2&&sb.charAt(0)=='-'&&sb.charAt(1)=='0') sb.delete(1,2);
			try {
				num=Integer.parseInt(sb.toString());
			} catch(NumberFormatException ex)	{
				System.out.println("NumberFormatException: "+sb.toString());
				num=0;
			}
		}
	}	
	public Real(int i) {
		num=i;
		des=0;
	}
	public Real(int n, byte d) {
		num=n;
		des=d;
	}
	/**
	 * For example, num=-1250 and des=2 become "1250", then "12.50" after the point is inserted,
	 * then "12.5" once trailing zeros are stripped, then "-12.5". Zeros are padded in front first,
	 * so 5 with des 2 becomes "0.05".
	 */
	public String string() {
		if (!right(this)) return "ERROR While Converting Real To String";		
		StringBuffer sb=new StringBuffer(Integer.toString(num));
		boolean minus=false;
		if (sb.charAt(0)=='-') {
			minus=true;
			sb.delete(0,1);
		}
		while (des>sb.length()-1) sb.insert(0,'0');		
		sb.insert(sb.length()-des,'.');
		while (sb.charAt(sb.length()-1)=='0') sb.delete(sb.length()-1,sb.length());
		while (sb.charAt(sb.length()-1)=='.') sb.delete(sb.length()-1,sb.length());
		if (minus) sb.insert(0,'-');
		return sb.toString();
	}	
	public static boolean right(Real r)	{
		if (r==null) {
			System.out.println("RealNumberNullPointerException");
			return false;
		} else if (r.des<0)	{
			System.out.println("RealNumberNegativeExponentException");
			return false;
		}
		return true;
	}
	/**
	 * Divides by 10 once per decimal place, so 3.75 gives 3; an invalid value gives -1.
	 */
	public static int trunc(Real r)	{
		if (!right(r)) return -1;
		int a=r.num;
		for (int i=0; i < r.des; i++) a/=10;
		return a;
	}
	/**
	 * Mantissas multiply and decimal places add: 1.5*2.5 gives 15*25=375 with des 2, which is
	 * 3.75.
	 */
	public static Real multiply(Real x, Real y)	{
		if (!right(x)|!right(y)) return null;
		long a=(long)x.num*y.num;
		Real n=new Real(0, (byte)(x.des+y.des));
		if ((a>=2147483646)|(a<Integer.MIN_VALUE)) {
			System.out.println("RealNumberExceedsLimitWhileMultiplyingException: "+a);
			while ((a>=2147483646)|(a<Integer.MIN_VALUE)) {
				a/=10;
				if (n.des>0) n.des--;
			}
		}
		n.num=(int)a;
		return n;
	}
	public static Real multiply(Real x, long y)	{
		if (!right(x)) return null;
		long a=(long)x.num*y;
		Real n=new Real(0, x.des);
		if ((a>=2147483646)|(a<Integer.MIN_VALUE)) {
			System.out.println("RealNumberExceedsLimitWhileMultiplyingException: "+a);
			while ((a>=2147483646)|(a<Integer.MIN_VALUE)) {
				a/=10;
				if (n.des>0) n.des--;
			}
		}
		n.num=(int)a;
		return n;
	}
	/**
	 * Scales the dividend up until it reaches 10^17 to keep precision, then strips trailing zeros.
	 * For 1/4, 10^17 with des 17, divided by 4, is 25 followed by 15 zeros, which becomes 25 with
	 * des 2, or 0.25.
	 */
	public static Real divide(Real x, Real y) {
		if (!right(x)|!right(y)) return null;
		if (x.num==0) return new Real(0);
		if (y.num==0) {
			System.out.println("RealNumberDivisionByZeroException");
			return new Real(0);
		}
		byte des=x.des;
		long a=x.num;
		if (MAX_LONG==-1) {
			MAX_LONG=1;
			for (int i=0; i < 17; i++) MAX_LONG*=10;
		}
		while (a<MAX_LONG&&a>-MAX_LONG)	{
			a=a*10;
			des++;
		}		
		des-=y.des;
		a/=y.num;
		while (a%10==0&&des>0) {
			a/=10;
			des--;
		}
		while ((a>=2147483646)|(a<Integer.MIN_VALUE)) {
			a/=10;
			if (des>0) des--;
		}
		return new Real((int)a,des);
	}
	/**
	 * Aligns both values to the larger des: 1.5+0.25 becomes 150+25=175 with des 2, which is 1.75.
	 */
	public static Real add(Real x, Real y)	{
		if (!right(x)|!right(y)) return null;
		long a=x.num;
		byte ad=x.des;
		long b=y.num;
		byte bd=y.des;
		byte f;
		if (ad>=bd) {
			f=ad;
			while (bd<ad) {
				b*=10;
				bd++;
			}
		} else {
			f=bd;
			while (ad<bd) {
				a*=10;
				ad++;
			}
		}
		a+=b;
		while ((a>Integer.MAX_VALUE)|(a<Integer.MIN_VALUE)) {
			a/=10;
			f--;
		}
		return new Real((int)a,f);
	}
	public static Real subtract(Real x, Real y)	{
		if (!right(x) | !right(y)) return null;  
		return add(x, new Real(-y.num, y.des));
	}
} // Real
