package com.garvelia;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 통합전문을 관리하기 위한 각종 변수와 메소드를 제공하는 클래스.
 */
public class KSPayMessage
{
	/* 해쉬 맵 - 요청/응답 필드에 대한 데이터 저장 맵. */
	HashMap MSG_HASH = new HashMap(100);

	/**
	 * 1.(응답전문) 응답을 세팅한다.
	 * 
	 * @param pname : 응답 필드 이름.
	 * @param pvalue : 응답 데이터.
	 */
	public void setParamRpy(String pname, String pvalue)
	{
		/* 응답 파라미터를 세팅한다. */
		setParamRpy(pname, pvalue, true);
	}

	/**
	 * 2.(응답전문) 응답을 세팅한다.
	 * 
	 * @param pname : 응답 필드 이름.
	 * @param pvalue : 응답 데이터.
	 * @param overwrite : 기존 값이 있을 경우 덮어쓸지 여부를 결정한다.
	 */
	public void setParamRpy(String pname, String pvalue, boolean overwrite)
	{
		if (null == pname) return;

		/* 응답 파라미터를 세팅한다. */
		setParam("r." + pname, pvalue, overwrite);
	}

	/**
	 * 3.(요청전문) 요청값을 세팅한다.
	 * 
	 * @param isMulti : Multi-업무영역 여부. false인 경우 공통영역.
	 * @param idx : 요청 인덱스. 1부터 시작.
	 * @param pvalue : 요청 데이터.
	 */
	public void setParamReq(boolean isMulti, int idx, String pvalue)
	{
		// The name is null when idx is outside 1..length. The next overload then stores nothing.
		String pname = getReqName(isMulti, idx);
		/* 요청 파라미터를 세팅한다. */
		setParamReq(pname, pvalue, true);
	}

	/**
	 * 4.(요청전문) 요청값을 세팅한다.
	 * 
	 * @param pname : 요청 필드 이름.
	 * @param pvalue : 요청 데이터.
	 */
	public void setParamReq(String pname, String pvalue)
	{
		/* 요청 파라미터를 세팅한다. */
		setParamReq(pname, pvalue, true);
	}

	/**
	 * 5.(요청전문) 요청값을 세팅한다.
	 * 
	 * @param pname : 요청 필드 이름.
	 * @param pvalue : 요청 데이터.
	 * @param overwrite : 기존 값이 있을 경우 덮어쓸지 여부를 결정한다.
	 */
	public void setParamReq(String pname, String pvalue, boolean overwrite)
	{
		// A null name is ignored without error.
		if (null == pname) return;

		/* 요청 파라미터를 세팅한다. */
		setParam("s." + pname, pvalue, overwrite);
	}

	/**
	 * 6.(요청/응답전문) 요청/응답 데이터를 세팅한다.
	 * 
	 * @param fkey : 요청/응답 필드 이름. (s.를 붙이면 요청 값, r.을 붙이면 응답 값으로 간주한다.)
	 * @param fval : 요청/응답 데이터.
	 * @param overwrite : 기존 값이 있을 경우 덮어쓸지 여부를 결정한다.
	 */
	public void setParam(String fkey, String fval, boolean overwrite)
	{
		// Any stored value counts as set, including the "" stored for a null input. With overwrite
		// false, such a key keeps "".
		if(!overwrite && (null != MSG_HASH.get(fkey))) {
			/* 새로운 값으로 덮어쓰기가 허용되지 않았는데, 이미 값이 세팅된 바 있으면 세팅하지 않고 반환한다. */
			return;
		}

		/* null-체크 및 필드시작/끝공백 제거(trim) 후 대입한다. */

		fval = null == fval ? "" : fval.trim();
		// Values are stored trimmed and never null. getParam returns "" for a field set with null,
		// and null only for a field never set. Example: "  AB " is stored as "AB".
		MSG_HASH.put(fkey, fval);
	}

	/**
	 * 7.(응답전문) 응답을 세팅한다.
	 * 
	 * @param pname : 응답 필드 이름.
	 * @param pvalue : 응답 데이터.
	 */
	public void setParamRpy(String pname, byte[] pvalue)
	{
		/* 응답 파라미터를 세팅한다. */
		setParamRpy(pname, pvalue, true);
	}

	/**
	 * 8.(응답전문) 응답을 세팅한다.
	 * 
	 * @param pname : 응답 필드 이름.
	 * @param pvalue : 응답 데이터.
	 * @param overwrite : 기존 값이 있을 경우 덮어쓸지 여부를 결정한다.
	 */
	public void setParamRpy(String pname, byte[] pvalue, boolean overwrite)
	{
		/* 응답 파라미터를 세팅한다. */
		setParam("r." + pname, pvalue, overwrite);
	}

	/**
	 * 9.(요청전문) 요청을 세팅한다.
	 * 
	 * @param isMulti : Multi-업무영역 여부. false인 경우 공통영역.
	 * @param idx : 요청 인덱스. 1부터 시작.
	 * @param pvalue : 요청 데이터.
	 */
	public void setParamReq(boolean isMulti, int idx, byte[] pvalue)
	{
		String pname = getReqName(isMulti, idx);

		/* 요청 파라미터를 세팅한다. */
		setParamReq(pname, pvalue, true);
	}

	/**
	 * 10.(요청전문) 요청을 세팅한다.
	 * 
	 * @param pname : 요청 필드 이름.
	 * @param pvalue : 요청 데이터.
	 */
	public void setParamReq(String pname, byte[] pvalue)
	{
		/* 요청 파라미터를 세팅한다. */
		setParamReq(pname, pvalue, true);
	}

	/**
	 * 11.(요청전문) 요청을 세팅한다.
	 * 
	 * @param pname : 요청 필드 이름.
	 * @param pvalue : 요청 데이터.
	 * @param overwrite : 기존 값이 있을 경우 덮어쓸지 여부를 결정한다.
	 */
	public void setParamReq(String pname, byte[] pvalue, boolean overwrite)
	{
		/* 요청 파라미터를 세팅한다. */
		setParam("s." + pname, pvalue, overwrite);
	}

	/**
	 * 12.(요청/응답전문) 요청/응답 데이터를 세팅한다.
	 * 
	 * @param fkey : 요청/응답 필드 이름. (s.를 붙이면 요청 값, r.을 붙이면 응답 값으로 간주한다.)
	 * @param fval : 요청/응답 데이터.
	 * @param overwrite : 기존 값이 있을 경우 덮어쓸지 여부를 결정한다.
	 */
	public void setParam(String fkey, byte[] fval, boolean overwrite)
	{
		// Unlike the String version, a null array leaves any existing value in place.
		if(null == fval) {
			/* null 인 경우는 세팅하지 않고 리턴한다.*/
			return;
		}
		if(!overwrite && (null != MSG_HASH.get(fkey))) {
			/* 새로운 값으로 덮어쓰기가 허용되지 않았는데, 이미 값이 세팅된 바 있으면 세팅하지 않고 반환한다. */
			return;
		} 

		/* byte[]값을 대입한다. */
		MSG_HASH.put(fkey, fval);
	}

	/**
	 * 13.(요청전문) 요청전문 파라미터를 반환한다.
	 * 
	 * @param isMulti : Multi-업무영역 여부. false인 경우 공통영역.
	 * @param idx : 파라미터의 필드 인덱스. 1부터 시작.
	 */
	public String getParamReq(boolean isMulti, int idx)
	{
		String pname = getReqName(isMulti, idx);

		if (null == pname) return null;

		// The cast throws ClassCastException when the field holds a byte[]. Read such fields
		// through getParamReqBytes.
		return (String) MSG_HASH.get("s." + pname);
	}

	/**
	 * 14.(요청/응답전문) 요청/응답전문 파라미터를 반환한다.
	 * 
	 * @param fkey : 요청/응답 전문의 파라미터 이름 (s.를 붙이면 요청 값, r.을 붙이면 응답 값으로 간주한다.)
	 */
	public String getParam(String fkey)
	{
		// Keys set through a byte[] overload must be read with getParamBytes, or this cast throws.
		return (String) MSG_HASH.get(fkey);
	}

	/**
	 * 15.(요청전문) 요청전문 파라미터(바이트배열)를 반환한다.
	 * 
	 * @param isMulti : Multi-업무영역 여부. false인 경우 공통영역.
	 * @param idx : 파라미터의 필드 인덱스. 1부터 시작.
	 */
	public byte[] getParamReqBytes(boolean isMulti, int idx)
	{
		String pname = getReqName(isMulti, idx);

		if (null == pname) return null;

		return (byte[]) MSG_HASH.get("s." + pname);
	}

	/**
	 * 16.(요청/응답전문) 요청/응답전문 파라미터(바이트배열)를 반환한다.
	 * 
	 * @param fkey : 요청/응답 전문의 파라미터 이름 (s.를 붙이면 요청 값, r.을 붙이면 응답 값으로 간주한다.)
	 */
	public byte[] getParamBytes(String fkey)
	{
		return (byte[])MSG_HASH.get(fkey);
	}

	/**
	 * 17.(디버깅용) 요청/응답 값을 화면에 출력한다.
	 * 
	 * @param showReq : 요청필드 출력수행 여부. (s.를 붙이면 요청 값으로 간주)
	 * @param showRpy : 응답필드 출력수행 여부. (r.를 붙이면 응답 값으로 간주)
	 * @param showEtc : 기타필드 출력수행 여부. (없으면 기타 값으로 간주)
	 */
	public void mshow(boolean showReq, boolean showRpy, boolean showEtc, PrintStream pst)
	{
		String s = null;
		Object o = null;

		// Nothing is printed when the stream is null or no category is selected.
		if(null == MSG_HASH || null == pst || (!showReq && !showRpy && !showEtc)) return;

		for(Iterator i = MSG_HASH.keySet().iterator(); i.hasNext();) {
			s = (String)i.next();
			o = MSG_HASH.get(s);

			if(o instanceof String) {
				String line = "(" + s + ")=(" + o + ")";
				// Keys without an "s." or "r." prefix are shown as ETC.
				if(s.startsWith("s.")) {
					/* 요청 필드를 찍는 경우 */
					if(showReq) pst.println("REQ:" + line);
				} else if(s.startsWith("r.")) {
					/* 응답 필드를 찍는 경우 */
					if(showRpy) pst.println("RPY:" + line);
				} else {
					/* 기타 필드를 찍는 경우 */
					if(showEtc) pst.println("ETC:" + line);
				}
			} else if(o instanceof byte[]) {
				byte[] bb = (byte[])o;
				// Binary fields follow the same "s."/"r."/ETC selection as the text fields above.
				if(s.startsWith("s.") ? showReq : (s.startsWith("r.") ? showRpy : showEtc)) {
					pst.println("BYTES:(" + s + ")=(" + bb.length + ":" + KSVanPayUtil.hex_encode(bb) + ")");
				}
			}
		}
	}

	/** 공통부 필드명 */
	public static final String[] PG_COMM_NAMES = new String[] {
		"msg_len",				/* 전문길이 */
		"ecrt_sele",			/* 암호화구분 */
		"msg_ver",				/* 전문 버전 */
		"msg_sele",				/* 전문 구분 */
		"retr_tran_sele",		/* 재전송 구분 */
		"rqst_date_time",		/* 요청일자 */
		"shop_id",				/* 상점 아이디 */
		"order_numb",			/* 주문번호 */
		"order_pers_name",		/* 주문자명 */
		"regi_id",				/* 주민번호 */
		"email",				/* 이메일 */
		"goods_id",				/* 상품 아이디 */
		"order_prod_code",		/* 상품명 */
		"key_entr_mode",		/* KEYIN 여부 */
		"line_sele",			/* 유무선 구분 */
		"hand_pone_numb",		/* 휴대폰 번호 */
		"pl_stlm_cnt",			/* 복합결제건수 */
		"timeout_sec",			/* Timeout 값 */
		"filler"				/* 예비필드 */
	};
	/** 공통부 필드길이(문자수)[멀티바이트 문자 2B] */
	public static final int[] PG_COMM_SIZES = new int[] {
		4,		/* 전문길이 */
		1,		/* 암호화구분 */
		4,		/* 전문 버전 */
		2,		/* 전문 구분 */
		1,		/* 재전송 구분 */
		14,		/* 요청일자 */
		10,		/* 상점 아이디 */
		50,		/* 주문번호 */
		50,		/* 주문자명 */
		13,		/* 주민번호 */
		50,		/* 이메일 */
		1,		/* 상품 아이디 */
		50,		/* 상품명 */
		1,		/* KEYIN 여부 */
		1,		/* 유무선 구분 */
		12,		/* 휴대폰 번호 */
		1,		/* 복합결제건수 */
		3,		/* Timeout 값 */
		32		/* 예비필드 */
	};
	/** 공통부 필드타입(소숫점 미고려) */
	public static final char[] PG_COMM_TYPES = new char[] {
		'9',	/* 전문길이 */
		'X',	/* 암호화구분 */
		'X',	/* 전문 버전 */
		'X',	/* 전문 구분 */
		'X',	/* 재전송 구분 */
		'X',	/* 요청일자 */
		'X',	/* 상점 아이디 */
		'X',	/* 주문번호 */
		'X',	/* 주문자명 */
		'X',	/* 주민번호 */
		'X',	/* 이메일 */
		'X',	/* 상품 아이디 */
		'X',	/* 상품명 */
		'X',	/* KEYIN 여부 */
		'X',	/* 유무선 구분 */
		'X',	/* 휴대폰 번호 */
		'X',	/* 복합결제건수 */
		'X',	/* Timeout 값  */
		'X'		/* 예비필드 */
	};
	/** 공통부 필드설명 - 테스팅 및 로그 용도 */
	public static final String[] PG_COMM_CMNTS = new String[] {
		"전문길이",
		"암호화구분",
		"전문 버전",
		"전문 구분",
		"재전송 구분",
		"요청일자",
		"상점 아이디",
		"주문번호",
		"주문자명",
		"주민번호",
		"이메일",
		"상품 아이디",
		"상품명",
		"KEYIN 여부",
		"유무선 구분",
		"휴대폰 번호",
		"복합결제건수",
		"Timeout 값",
		"예비필드"
	};
	/** 요청 로컬전문 필드구조 - 필드명 */
	public String[] PG_MREQ_NAMES = null; 
	/** 요청 로컬전문 필드구조 - 필드길이(문자수) */
	public int[] PG_MREQ_SIZES = null; 
	/** 요청 로컬전문 필드구조 - 필드타입 */
	public char[] PG_MREQ_TYPES = null; 
	/** 요청 로컬전문 필드구조 - 필드명 설명 */
	public String[] PG_MREQ_CMNTS = null; 
	/** 응답 로컬전문 필드구조 - 필드명 */
	public String[] PG_MRPY_NAMES = null; 
	/** 응답 로컬전문 필드구조 - 필드길이(문자수) */
	public int[] PG_MRPY_SIZES = null; 
	/** 응답 로컬전문 필드구조 - 필드타입 */
	public char[] PG_MRPY_TYPES = null; 
	/** 응답 로컬전문 필드구조 - 필드명 설명 */
	public String[] PG_MRPY_CMNTS = null; 

	/** 요청 전문 (송신용 데이타) */
	byte[] MSG_REQ_BYTES = null;
	/** 응답 전문 (수신용 데이타) */
	byte[] MSG_RPY_BYTES = null;
	/** 요청 전문 (로깅용 데이타) */
	byte[] LOG_REQ_BYTES = null;
	/** 응답 전문 (로깅용 데이타) */
	byte[] LOG_RPY_BYTES = null;

	/**
	 * 21.전송할 요청전문을 구성.
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public void setMsgReq() throws UnsupportedEncodingException
	{
		int mpos = 0;
		int dlen = -1;

		// The whole request, common part plus business part, must fit in this 8192-byte buffer. A
		// longer total makes fcpy throw ArrayIndexOutOfBoundsException.
		byte[] mbuf = new byte[8192];

		/* 암호화구분 */
		setParamReq("ecrt_sele", "2", false);
		/* 전문 버전 */
		setParamReq("msg_ver", "0311", false);
		/* 전문 구분 */
		setParamReq("msg_sele", "00", false);
		/* 재전송 구분 */
		setParamReq("retr_tran_sele", "0", false);
		/* 상품 아이디 */
		setParamReq("goods_id", "1", false);
		/* KEYIN 여부 */
		setParamReq("key_entr_mode", "K", false);
		/* 유무선 구분 */
		setParamReq("line_sele", "1", false);
		/* 복합결제건수 */
		setParamReq("pl_stlm_cnt", "1", false);
		/* TIMEOUT값 */
		setParamReq("timeout_sec", "12", false);

		/* 전송용 공통정보를 조립한다. */
		for(int j = 0; j < PG_COMM_NAMES.length; j++) {
			// The defaults above use overwrite false, so values the caller set earlier are kept.
			// Each common field is written at its fixed width, so mpos ends this loop at the sum
			// of PG_COMM_SIZES, 300 bytes. msg_len is written here as zeros and replaced below.
			dlen = fcpyReq(PG_COMM_NAMES[j], mbuf, mpos, PG_COMM_SIZES[j], PG_COMM_TYPES[j]);
			mpos = mpos + dlen;
		}

		/* 전송용 업무정보(배열)를 조립한다. */
		for(int j = 0; j < PG_MREQ_NAMES.length; j++) {
			// PG_MREQ_NAMES, PG_MREQ_SIZES and PG_MREQ_TYPES must be assigned and of equal length
			// before this call, or this throws. A field that was never set is sent as padding,
			// since fcpy treats null as "".
			dlen = fcpyReq(PG_MREQ_NAMES[j], mbuf, mpos, PG_MREQ_SIZES[j], PG_MREQ_TYPES[j]);
			mpos = mpos + dlen;
		}

		/* 전문길이(길이필드 4바이트 제외)를 맨 앞에 기록한다. */
		String msgLen = KSVanPayUtil.fmt(mpos - 4, 4, '9');
		// The length excludes its own 4-byte field. Example: 300 common bytes plus 200 business
		// bytes give mpos 500, and "0496" goes into the first four bytes.
		System.arraycopy(msgLen.getBytes(), 0, mbuf, 0, 4);

		// Only the used bytes are kept, so MSG_REQ_BYTES.length equals mpos.
		MSG_REQ_BYTES = new byte[mpos];
		System.arraycopy(mbuf, 0, MSG_REQ_BYTES, 0, mpos);
	}

	/**
	 * 요청 필드값(문자열 또는 바이트배열)을 hold의 지정위치에 복사하고, 이동할 바이트수를 반환한다.
	 */
	private int fcpyReq(String pname, byte[] hold, int idxStart, int elen, char sub) throws UnsupportedEncodingException
	{
		Object oval = MSG_HASH.get("s." + pname);

		if(oval instanceof byte[]) {
			return KSVanPayUtil.fcpy((byte[])oval, 'Y', hold, idxStart, elen, sub);
		}
		return KSVanPayUtil.fcpy((String)oval, 'Y', hold, idxStart, elen, sub);
	}

	/**
	 * 22.전송용 응답전문을 파싱하여 필드별로 해쉬값으로 분리한다.
	 * 
	 * @param holder : 응답전문 정보.
	 * @param start : 응답전문 시작위치.
	 * @param mend : 응답전문 끝 위치.
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public void setMsgRpy(byte[] holder, int start, int mend) throws UnsupportedEncodingException
	{
		int mpos = start;							/* 현재 파싱 위치 */
		int mlen = mend - start;					/* 파싱용 응답전문 임시길이 */

		int sbytes = 0;								/* 바이트수 */

		// mend must be greater than start. An empty or inverted range clears MSG_RPY_BYTES before
		// throwing.
		if(mlen < 1) {
			/* 최소 1바이트 이상의 응답전문이 있어야 한다. */
			MSG_RPY_BYTES = null;
			throw new IllegalArgumentException("ERROR: too-short-msg(r:" + mlen + ",e:" + mend + ",s:" + start + ")!");
		}

		/* 즉시 메시지 구조에 대입한다. */
		MSG_RPY_BYTES = new byte[mlen];
		System.arraycopy(holder, start, MSG_RPY_BYTES, 0, mlen);

		/* 응답전문 공통부 분해 */
		for(int j = 0; j < PG_COMM_NAMES.length; j++) {

			/* 해당항목 필드길이를 구한다. */
			sbytes = PG_COMM_SIZES[j];
			// Every common field must fit completely before mend. A cut message throws with the
			// field index j and the positions.
			if(mpos + sbytes > mend) {
				throw new IllegalArgumentException("ERROR: too-short-comm-msg(i:" + j + ",m:" + mpos + ",s:" + sbytes + ",e:" + mend + ")!");
			}
			if('X' == PG_COMM_TYPES[j]) /* 문자 점검 */ {
				// Text fields are decoded with CHAR_SET and stored trimmed, so an all-space field
				// reads back as "".
				setParamRpy(PG_COMM_NAMES[j], KSVanPayUtil.toString(holder, mpos, sbytes).trim());
			} else /* 숫자 점검 */ if('9' == PG_COMM_TYPES[j]) {
				// Byte 32 is a space. A numeric field that starts with a space is left unset, and
				// getParam returns null for it. Otherwise the digits go through toInt, so "0042"
				// is stored as "42" and non-digits are stored as "0".
				if(32 != holder[mpos]) { /* 값이 없을경우 값을 세팅하지 않음 */
					setParamRpy(PG_COMM_NAMES[j], String.valueOf(KSVanPayUtil.toInt(holder, mpos, sbytes)));
				}
			}
			mpos = mpos + sbytes;
		}

		/* 응답 업무부 레코드 분해 */
		for(int j = 0; j < PG_MRPY_NAMES.length; j++) {

			sbytes = PG_MRPY_SIZES[j];
			// Each 'X' and '9' business field is checked against mend before it is read, as in the
			// common part.
			if('X' == PG_MRPY_TYPES[j]) /* 문자 점검 */ {
				if(mpos + sbytes > mend) {
					throw new IllegalArgumentException("ERROR: too-short-rpy-msg-x(i:" + j + ",m:" + mpos + ",s:" + sbytes + ",e:" + mend + ")!");
				}
				setParamRpy(PG_MRPY_NAMES[j], KSVanPayUtil.toString(holder, mpos, sbytes).trim());
			} else /* 숫자 점검 */ if('9' == PG_MRPY_TYPES[j]) {
				if(mpos + sbytes > mend) {
					throw new IllegalArgumentException("ERROR: too-short-rpy-msg-9(i:" + j + ",m:" + mpos + ",s:" + sbytes + ",e:" + mend + ")!");
				}
				if(32 != holder[mpos]) { /* 값이 없을경우 값을 세팅하지 않음 */
					setParamRpy(PG_MRPY_NAMES[j], String.valueOf(KSVanPayUtil.toInt(holder, mpos, sbytes)));
				}
			} else /* 나머지 데이터는 바이너리로 처리 */ {
				if(sbytes > mend - mpos) {
					/* 최종필드는 남은 응답길이를 기준으로 한다. */
					sbytes = mend - mpos;
				}
				/* 나머지 데이터를 바이너리 형태로 배당한다. */
				if(sbytes > 0) {
					setParamRpy(PG_MRPY_NAMES[j], KSVanPayUtil.getBytes(holder, mpos, mend - mpos));
				}
			}
			mpos = mpos + sbytes;
		}

		if(mpos > mend) {
			throw new IllegalArgumentException("응답전문의 길이가 짧음(" + mpos + ">" + mend + ")");
		}
	}

	/**
	 * 23.요청전문의 필드명을 구한다.
	 * 
	 * @param isMulti : Multi-업무영역 여부. false인 경우 공통영역.
	 * @param idx : 요청 인덱스. 1부터 시작.
	 * 
	 * @return : 필드명 반환.
	 */
	public String getReqName(boolean isMulti, int idx)
	{
		// idx is 1-based, so getReqName(false, 1) is "msg_len". An index below 1 or past the table
		// gives null.
		if(isMulti) { /* 업무영역 여부 */
			--idx;
			if(idx < 0) return null;
			// PG_MREQ_NAMES must be assigned before a business-area lookup.
			if(idx < PG_MREQ_NAMES.length) {
				return PG_MREQ_NAMES[idx];
			}

			return null;
		}
		--idx;
		if(idx < 0) return null;

		if(idx < PG_COMM_NAMES.length) {
			return PG_COMM_NAMES[idx];
		}

		return null;
	}

	/**
	 * 24.응답전문의 필드명을 구한다.
	 * 
	 * @param isMulti : Multi-업무영역 여부. false인 경우 공통영역.
	 * @param idx : 응답 인덱스. 1부터 시작.
	 * 
	 * @return : 필드명 반환.
	 */
	public String getRpyName(boolean isMulti, int idx)
	{
		if(isMulti) { /* 업무영역 여부 */
			--idx;
			if(idx < 0) return null;
			// PG_MRPY_NAMES must be assigned before a business-area lookup.
			if(idx < PG_MRPY_NAMES.length) {
				return PG_MRPY_NAMES[idx];
			}

			return null;
		}
		--idx;
		if(idx < 0) return null;

		if(idx < PG_COMM_NAMES.length) {
			return PG_COMM_NAMES[idx];
		}

		return null;
	}
}
