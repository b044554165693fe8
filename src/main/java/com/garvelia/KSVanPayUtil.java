package com.garvelia;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * 거래처 지원을 위한 각종 변수와 메소드를 제공하는 클래스.
 */
public class KSVanPayUtil {

	/** 전문에 사용될 문자 셋 */
	public static final String CHAR_SET = "ksc5601";


	/**
	 * 1.오늘 날짜를 yyyymmddhh24miss 포맷으로 반환한다.
	 * 
	 * @return : 오늘 날짜/시간.
	 */
	public static String getCurrDate()
	{
		return getDate(0);
	}

	/**
	 * 2.현재 날짜를 기준으로 offset에 해당하는 값까지 추가 시킨 날짜를 yyyymmddhh24miss 포맷으로 반환한다.
	 * 
	 * @param offset : 현재 날짜를 기준으로 변동할 일수
	 * @return : offset에 해당하는 값까지 추가 시킨 날짜/시간
	 */
	public static String getDate(int offset)
	{
		Calendar cal = Calendar.getInstance();
		StringBuffer ret = new StringBuffer();
		int year, mon, date, hh, mi, ss;

		if(offset != 0) {
			// Adding days through Calendar carries into month and year. Offset -1 on the first of
			// a month gives the last day of the previous month.
			cal.add(Calendar.DAY_OF_MONTH, offset);
		}
		year = cal.get(Calendar.YEAR);
		mon = cal.get(Calendar.MONTH);
		date = cal.get(Calendar.DAY_OF_MONTH);
		hh = cal.get(Calendar.HOUR_OF_DAY);
		mi = cal.get(Calendar.MINUTE);
		ss = cal.get(Calendar.SECOND);
		ret.append(year);
		// Calendar.MONTH counts from 0, so the test is against 9 rather than 10: mon 8 prints "09"
		// and mon 9 prints "10". For four-digit years the result is 14 digits, which log relies
		// on.
		ret.append(mon < 9 ? "0" : "").append(mon + 1);
		ret.append(date < 10 ? "0" : "").append(date);
		ret.append(hh < 10 ? "0" : "").append(hh);
		ret.append(mi < 10 ? "0" : "").append(mi);
		ret.append(ss < 10 ? "0" : "").append(ss);
		return ret.toString();
	}


	/**
	 * 3.바이트배열을 16진수 포맷 문자열로 반환한다.
	 * 
	 * @param buffer : 바이트버퍼.
	 * @return : 16진수 포맷 문자열
	 */
	public static String hex_encode(byte[] buffer)
	{
		return hex_encode(buffer, 0, buffer.length);
	}

	/**
	 * 4.바이트배열을 16진수 포맷 문자열로 반환한다.
	 * 
	 * @param buf : 바이트버퍼.
	 * @param start : start값.
	 * @param len : 길이.
	 * @return : 16진수 포맷 문자열
	 */
	public static String hex_encode(byte[] buf, int start, int len)
	{
		// A null buffer, negative start, length below 1 or range past the end returns "" instead
		// of throwing.
		if(null == buf || start < 0 || len < 1 || buf.length < start + len) return "";

		StringBuffer sb = new StringBuffer();
		for(int i = start, stop = 0; i < buf.length && stop < len; ++i, ++stop) {
			// OR-ing with 0x100 forces three hex digits, and substring(1) drops the leading 1.
			// Each byte therefore prints as exactly two lowercase digits: 0x0A gives "10a", then
			// "0a".
			sb.append(Integer.toHexString(0x100 | (0xff & buf[i])).substring(1));
		}
		return sb.toString();
	}

	/**
	 * 5.16진수 형태의 문자열을 원래의 바이트배열로 복원한다.
	 * 
	 * @param hex_str : 16진수 포맷 문자열.
	 * @return : 바이트버퍼.
	 */
	public static byte[] hex_decode(String hex_str)
	{
		if(null == hex_str) return null;

		int max = hex_str.length();

		// Empty or odd-length input gives null. A non-hex pair makes Integer.parseInt throw
		// NumberFormatException.
		if(0 == max || 0 != max % 2) return null;

		byte[] rst = new byte[max / 2];

		for(int i = 0, j = 0; i < max; i = i + 2, ++j) {
			// Example: "0aff" decodes to {0x0a, (byte)0xff}, the second being -1 as a Java byte.
			rst[j] = (byte)(0xff & Integer.parseInt(hex_str.substring(i, i + 2), 16));
		}
		return rst;
	}

	/**
	 * 6.문자열을 바이트배열로 변환한다.
	 * 
	 * @param str : 문자열.
	 * @return : 바이트버퍼.
	 */
	public static byte[] getBytes(String str)
	{
		// Null input and an encoding failure both give an empty array, never null.
		if(str == null) return new byte[0];
		try {
			return str.getBytes(CHAR_SET);
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return new byte[0];
	}

	/**
	 * 7.바이트배열에서 지정된위치 이후로 복사하여 새로운 바이트배열에 담아 반환한다.
	 * 
	 * @param pbytes : 바이트버퍼.
	 * @param pos : pbytes의 시작위치.
	 * @param ilen : 문자데이타 길이.
	 * @return : 바이트버퍼.
	 */
	public static byte[] getBytes(byte[] pbytes, int pos, int ilen)
	{
		byte[] vs = new byte[ilen];
		// Throws IndexOutOfBoundsException when pos + ilen passes the end of pbytes.
		System.arraycopy(pbytes, pos, vs, 0, ilen);

		return vs;
	}

	/**
	 * 8.바이트배열을 이용하여 문자를 생성한다.
	 * 
	 * @param pbytes : 바이트버퍼.
	 * @return : 문자열.
	 */
	public static String toString(byte[] pbytes)
	{
		return toString(pbytes, 0, pbytes.length);
	}

	/**
	 * 9.바이트배열을 이용하여 문자를 생성한다.
	 * 
	 * @param pbytes : 바이트버퍼(등록된 CHARSET값을 이용한다.).
	 * @param pos : pbytes의 시작위치.
	 * @param ilen : 문자데이타 길이.
	 * @return : 문자열.
	 */
	public static String toString(byte[] pbytes, int pos, int ilen)
	{
		return toString(pbytes, pos, ilen, CHAR_SET);
	}

	/**
	 * 10.바이트배열을 이용하여 문자를 생성한다.
	 * 
	 * @param pbytes : 바이트버퍼.
	 * @param pos : pbytes의 시작위치.
	 * @param ilen : 문자데이타 길이.
	 * @return : 문자열.
	 */
	public static String toString(byte[] pbytes, int pos, int ilen, String charSet)
	{
		if(pbytes == null) return "";

		try {
			// The catch also covers bad ranges, so an out-of-range pos or ilen returns "" after
			// printing the stack trace.
			return new String(pbytes, pos, ilen, charSet);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 11.바이트배열을 이용하여 정수를 생성한다.
	 * 
	 * @param pbytes : 바이트버퍼.
	 * @return : 정수.
	 */
	public static int toInt(byte[] pbytes)
	{
		if(pbytes == null) return 0;

		return toInt(pbytes, 0, pbytes.length, 0);
	}

	/**
	 * 12.바이트배열을 이용하여 정수를 생성한다.
	 * 
	 * @param pbytes : 바이트버퍼.
	 * @param pos : pbytes의 시작위치.
	 * @param ilen : 문자데이타 길이.
	 * @return : 정수.
	 */
	public static int toInt(byte[] pbytes, int pos, int ilen)
	{
		return toInt(pbytes, pos, ilen, 0);
	}

	/**
	 * 13.바이트배열을 이용하여 정수를 생성한다.
	 * 
	 * @param pbytes : 바이트버퍼.
	 * @param pos : pbytes의 시작위치.
	 * @param ilen : 문자데이타 길이.
	 * @param def : 기본값.
	 * @return : 정수.
	 */
	public static int toInt(byte[] pbytes, int pos, int ilen, int def)
	{
		if(pbytes == null) return def;

		try {
			// Integer.parseInt accepts an optional sign but no spaces, so " 12" or "12 " returns
			// def. A bad range also returns def, since any Exception is caught.
			return Integer.parseInt(new String(pbytes, pos, ilen));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return def;
	}

	/**
	 * 14.문자열을 구분자를 이용하여 분할한다.
	 * 
	 * @param all : 입력문자열
	 * @param separator : 구분자
	 * @return : 분리된 문자열배열
	 */
	public static String[] split(String all, char separator)
	{
		return split(all, String.valueOf(separator));
	}

	/**
	 * 15.문자열을 구분자를 이용하여 분할한다.
	 * 
	 * @param all : 입력문자열
	 * @param separator : 구분자
	 * @return : 분리된 문자열배열
	 */
	public static String[] split(String all, String separator)
	{
		if(all == null) return new String[0];

		String[] tmp = null;
		// Input without the separator comes back whole in a one-element array, including "".
		if(all.indexOf(separator) == -1) {
			tmp = new String[1];
			tmp[0] = all;
			return tmp;
		} else {
			LinkedList list = new LinkedList();

			int start = 0;
			int idx = -1;
			int allLen = all.length();
			int sepLen = separator.length();

			// Adjacent separators produce empty elements, and a trailing separator yields a final
			// "": split("a,,b,", ',') gives ["a", "", "b", ""].
			while(start < allLen) {
				idx = all.indexOf(separator, start);
				if(-1 == idx) break;
				/* 데이타를 적재하고 */
				list.add(all.substring(start, idx));
				/* 다음위치를 잡는다. */
				start = idx + sepLen;
			}
			/* 남은 마지막 데이타를 적재한다. */
			if(start <= allLen) list.add(all.substring(start));
			tmp = (String[]) list.toArray(new String[0]);
		}
		return tmp;
	}

	/**
	 * 16.문자열에 대해 고정길이 포맷으로 변환한다.
	 * 
	 * @param num : 변환할 숫자
	 * @param elen : 최종처리를 원하는 길이
	 * @param kind : 자료의 성격(X-문자 9-숫자)
	 * @return : 변환된 문자열(고정길이 포맷)
	 * @throws UnsupportedEncodingException
	 */
	public static String fmt(int num, int elen, char kind) throws UnsupportedEncodingException
	{
		String str = String.valueOf(num);
		return fmt(str, elen, kind);
	}

	/**
	 * 17.문자열에 대해 고정길이 포맷으로 변환한다.
	 * 
	 * @param str : 변환할 문자열
	 * @param elen : 최종처리를 원하는 길이
	 * @param kind : 자료의 성격(X-문자 9-숫자)
	 * @return : 변환된 문자열(고정길이 포맷)
	 * @throws UnsupportedEncodingException
	 */
	public static String fmt(String str, int elen, char kind) throws UnsupportedEncodingException
	{
		return fmt(str, elen, kind, CHAR_SET);
	}

	/**
	 * 18.문자열에 대해 고정길이 포맷으로 변환한다.
	 * 
	 * @param str : 변환할 문자열.
	 * @param elen : 최종처리를 원하는 길이.
	 * @param kind : 자료의 성격(X-문자 9-숫자).
	 * @param cs : 문자셋.
	 * @return : 변환된 문자열(고정길이 포맷).
	 * @throws UnsupportedEncodingException
	 */
	public static String fmt(String str, int elen, char kind, String cs) throws UnsupportedEncodingException
	{
		// Padding counts bytes in cs, not characters, so a two-byte character takes two positions.
		// fmt(496, 4, '9') gives "0496" and fmt("ab", 4, 'X') gives "ab  ". When str is already
		// longer, diff is negative and nothing is padded or cut.
		int diff = str == null ? elen : elen - str.getBytes(cs).length;

		StringBuffer sb = new StringBuffer();

		if('9' == kind) {
			/* 필요한 경우만큼 0을 채워준다. */
			for(int i = 0; i < diff; ++i) {
				sb.append('0');
			}
			/* 이후에 문자열을 붙여준다. */
			if(null != str) sb.append(str);
		} else if('X' == kind) {
			/* 우선 문자열을 복사한다. */
			if(null != str) sb.append(str);
			/* 필요한 경우만큼 공백을 채워준다. */
			for(int i = 0; i < diff; ++i) {
				sb.append(' ');
			}
		} else {
			// Any other kind only trims and never pads.
			return str == null ? "" : str.trim();
		}

		return sb.toString();
	}

	/**
	 * 19.입력문자열의 공백(snum이 'X'인경우) 또는 앞쪽 0(snum이 '9'인경우)을 제거한 바이트배열을 반환한다.
	 * 
	 * @param oval : 시작값.
	 * @param snum : 공백/'0' 제거 플래그('X' : 공백, '9' : 0)
	 * @return : 결과 바이트배열
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] ftrim(String oval, char snum) throws UnsupportedEncodingException
	{
		return ftrim(oval, snum, CHAR_SET);
	}

	/**
	 * 20.입력문자열의 공백(snum이 'X'인경우) 또는 앞쪽 0(snum이 '9'인경우)을 제거한 바이트배열을 반환한다.
	 * 
	 * @param oval : 시작값.
	 * @param snum : 공백/'0' 제거 플래그('X' : 공백, '9' : 0).
	 * @param cs : 문자셋.
	 * @return : 결과 바이트배열
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] ftrim(String oval, char snum, String cs) throws UnsupportedEncodingException
	{
		if(oval == null) return new byte[0];

		if('X' == snum) {
			/* 앞뒤 공백을 제거한다. */
			return oval.trim().getBytes(cs);
		} else if('9' == snum) {
			/* 숫자의 경우 앞쪽 0은 제거해야 한다. */
			int length = oval.length();
			// Only leading zeros are removed: "00120" gives "120". All-zero or empty input gives
			// an empty array.
			for(int j = 0; j < length; j++) {
				if(oval.charAt(j) == '0') {
					continue;
				}
				return oval.substring(j).getBytes(cs);
			}
			return new byte[0];
		}
		return oval.getBytes(cs);
	}

	/**
	 * 21.입력문자열을 고정길이 필드로 hold의 지정위치에 복사하고, 이동할 바이트수를 반환한다.
	 * 
	 * @param oval : 시작값.
	 * @param ptype : 입력값의 정리방식('X' : 공백 제거, '9' : 앞쪽 0 제거, 그외 : 그대로). sub가 'X', '9'가 아닐 때만 적용.
	 * @param hold : 보관 버퍼(결과값)
	 * @param idxStart : hold의 시작위치.
	 * @param elen : 대입하고자 하는 길이(문자수).
	 * @param sub : 필드 타입('X' : 공백 채움, '9' : 0 채움 후 우측정렬, 그외 : 원데이타 길이만큼).
	 * @return : 이동할 바이트길이.
	 * @throws UnsupportedEncodingException
	 */
	public static int fcpy(String oval, char ptype, byte[] hold, int idxStart, int elen, char sub) throws UnsupportedEncodingException
	{
		return fcpy(oval, ptype, hold, idxStart, elen, sub, CHAR_SET);
	}

	/**
	 * 22.입력문자열을 고정길이 필드로 hold의 지정위치에 복사하고, 이동할 바이트수를 반환한다.
	 * 
	 * @param oval : 시작값.
	 * @param ptype : 입력값의 정리방식('X' : 공백 제거, '9' : 앞쪽 0 제거, 그외 : 그대로). sub가 'X', '9'가 아닐 때만 적용.
	 * @param hold : 보관 버퍼(결과값)
	 * @param idxStart : hold의 시작위치.
	 * @param elen : 대입하고자 하는 길이(문자수).
	 * @param sub : 필드 타입('X' : 공백 채움, '9' : 0 채움 후 우측정렬, 그외 : 원데이타 길이만큼).
	 * @param cs : 문자셋.
	 * @return : 이동할 바이트길이.
	 * @throws UnsupportedEncodingException
	 */
	public static int fcpy(String oval, char ptype, byte[] hold, int idxStart, int elen, char sub, String cs) throws UnsupportedEncodingException
	{
		/* holder에 전송 데이타로 대입한다. */
		int dlen = 0;					/* hold로 적용할 길이 */
		int xdup = 0;					/* 데이타 복사에서의 시작위치 */
		int xlen = 0;					/* 데이타 복사에서의 길이 */
		int bpos = 0;					/* 필드 내 복사 시작 오프셋 */
		byte[] bval = null;

		if(null == oval) {
			oval = "";
		}
		bval = oval.getBytes(cs);

		// For 'X' and '9' the whole field is pre-filled, so unused positions hold spaces or zeros.
		// The return value is then elen whatever the data length.
		if('X' == sub) {
			/* 공백으로 채운다. */
			Arrays.fill(hold, idxStart, idxStart + elen, (byte)' ');
			dlen = elen;
		} else if('9' == sub) {
			/* 0으로 채운다. */
			Arrays.fill(hold, idxStart, idxStart + elen, (byte)'0');
			dlen = elen;
		} else /* 원데이타로 대입만 해준다. */ {
			/* 필요에 따라 데이타를 정리한다. */
			if(ptype == 'X' || ptype == '9') {
				// ptype is applied only here, when sub is neither 'X' nor '9'.
				bval = KSVanPayUtil.ftrim(oval, ptype, cs);
			}
			dlen = bval.length;
		}

		/* 실제 복사한다. */
		xlen = bval.length;
		// For 'X' and '9', data longer than elen is cut: 'X' keeps the leading bytes and '9' keeps
		// the trailing ones. "12345" into a 3-byte '9' field gives "345", and "7" into a 4-byte '9'
		// field gives "0007". Any other type is copied whole, as long as its data.
		if(bval.length > elen && ('X' == sub || '9' == sub)) {
			xlen = elen;
			if('9' == sub) {
				/* 숫자의 경우 뒷쪽 elen 만큼만 복사해야 한다. */
				xdup = bval.length - elen;
			}
		} else if(bval.length < elen) {
			if('9' == sub) {
				/* 숫자인 경우 전환된 데이타가 elen 보다 짧다면 뒷쪽에 붙인다. */
				bpos = elen - bval.length;
			}
		}

		System.arraycopy(bval, xdup, hold, idxStart + bpos, xlen);

		return dlen;
	}

	/**
	 * 23.입력 바이트배열을 고정길이 필드로 hold의 지정위치에 복사하고, 이동할 바이트수를 반환한다.
	 * 
	 * @param oval : 시작값.
	 * @param ptype : 입력값의 분류방식(사용하지 않음).
	 * @param hold : 보관 버퍼(결과값).
	 * @param idxStart : hold의 시작위치.
	 * @param elen : 대입하고자 하는 길이(문자수).
	 * @param sub : 필드 타입('X' : 공백 채움, '9' : 0 채움 후 우측정렬, 그외 : 원데이타 길이만큼).
	 * @return : 이동할 바이트길이.
	 * @throws UnsupportedEncodingException
	 */
	public static int fcpy(byte[] oval, char ptype, byte[] hold, int idxStart, int elen, char sub) throws UnsupportedEncodingException
	{
		/* holder에 전송 데이타로 대입한다. */
		int dlen = 0;					/* hold로 적용할 길이 */
		int xdup = 0;					/* 데이타 복사에서의 시작위치 */
		int xlen = 0;					/* 데이타 복사에서의 길이 */
		int bpos = 0;					/* 필드 내 복사 시작 오프셋 */

		if(null == oval) {
			oval = new byte[0];
		}

		// ptype is not read here. Fill and alignment follow the String version.
		if('X' == sub) {
			/* 공백으로 채운다. */
			Arrays.fill(hold, idxStart, idxStart + elen, (byte)' ');
			dlen = elen;
		} else if('9' == sub) {
			/* 0으로 채운다. */
			Arrays.fill(hold, idxStart, idxStart + elen, (byte)'0');
			dlen = elen;
		} else /* 원데이타로 대입만 해준다. */ {
			dlen = oval.length;
		}

		/* 실제 복사한다. */
		xlen = oval.length;
		if(oval.length > elen && ('X' == sub || '9' == sub)) {
			xlen = elen;
			if('9' == sub) {
				/* 숫자의 경우 뒷쪽 elen 만큼만 복사해야 한다. */
				xdup = oval.length - elen;
			}
		} else if(oval.length < elen) {
			if('9' == sub) {
				/* 숫자인 경우 데이타가 elen 보다 짧다면 뒷쪽에 붙인다. */
				bpos = elen - oval.length;
			}
		}

		System.arraycopy(oval, xdup, hold, idxStart + bpos, xlen);

		return dlen;
	}

	/**
	 * 24.지정된 레벨 이상에서 지정된 스트림을 이용하여 지정된 태그로 스택 추적 메시지를 출력한다.
	 * @param level			: 현재 로깅하고자 하는 레벨.
	 * @param cost			: 출력 허용 레벨.
	 * @param pst			: 출력 스트림.
	 * @param tag			: 로깅 식별자.
	 * @param thr			: 예외.
	 */
	public static void log(int level, int cost, PrintStream pst, String tag, Throwable thr)
	{
		// Calls with level below cost are dropped. A null stream or throwable also prints nothing.
		if(null == pst || null == thr || level < cost ) return;

		/* 디버깅 로그를 스트림으로 남긴다. */
		String when = KSVanPayUtil.getCurrDate();
		StringBuffer dbgMsg = new StringBuffer();
		// Positions 8 to 14 of the yyyymmddhh24miss string are hour, minute and second, printed as
		// HH:mm:ss.
		dbgMsg.append(when.substring(8, 10)).append(":").append(when.substring(10, 12)).append(":").append(when.substring(12, 14));
		dbgMsg.append(" (").append(tag).append(") ");
		dbgMsg.append(thr.getMessage());
		pst.println(dbgMsg.toString());
		thr.printStackTrace(pst);
		pst.println();
	}

	/**
	 * 25.지정된 레벨 이상에서 지정된 스트림을 이용하여 지정된 태그로 메시지를 출력한다.
	 * @param level			: 현재 로깅하고자 하는 레벨.
	 * @param cost			: 출력 허용 레벨.
	 * @param pst			: 출력 스트림.
	 * @param tag			: 로깅 식별자.
	 * @param msg			: 출력할 메시지.
	 */
	public static void log(int level, int cost, PrintStream pst, String tag, String msg)
	{
		if(null == pst || null == msg || level < cost ) return;

		/* 디버깅 로그를 스트림으로 남긴다. */
		String when = KSVanPayUtil.getCurrDate();
		StringBuffer dbgMsg = new StringBuffer();
		dbgMsg.append(when.substring(8, 10)).append(":").append(when.substring(10, 12)).append(":").append(when.substring(12, 14));
		dbgMsg.append(" (").append(tag).append(") ");
		dbgMsg.append(msg);
		pst.println(dbgMsg.toString());
	}
}
